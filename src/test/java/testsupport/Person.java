/*
 * Minimal entity mapped to qd_person; age and dept are mapped columns that queries filter and
 * group on but have no accessors, so tests compare results through id and name.
 */
package testsupport;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "qd_person")
public class Person {
    /**
     * The id has no generator, so every insert must supply it, as the seed and qd_add do.
     */
    @Id
    private Integer id;
    private String name;
    private Integer age;
    private String dept;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
