/*
 * Wraps a Hibernate session in query helpers for stored procedures, native SQL and HQL. Each
 * public method checks its input and then hands off to a few private builders. Native SQL goes
 * through createSqlQuery and HQL through createHqlQuery; both bind the varargs as positional
 * parameters from index 0 and can attach a ResultTransformer, and the SQL builder can map rows to
 * an entity instead. The private list, page and page-number helpers add row limits and call
 * applyCacheSettings before listing; the Cached variants pass a CacheContract through, and the
 * plain variants pass null. executeProcedure alone skips the query API and drives a JDBC
 * CallableStatement inside session.doWork, collecting result sets, OUT values and a return value.
 */
package OoOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO_2;

import bap.core.dao.cache.CacheContract;
import bap.core.dao.procedure.Parameter;
import bap.core.dao.procedure.Result;
import bap.core.enums.ParamMode;
import bap.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.transform.Transformers;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * QueryDao使用模板：
 * 
 * 非查询类调用： <br/>
 * 1.存储过程：<br/>
 * {Call sys_p_log(1, 1, 1, '1', '1', '1')}->executeProcedureUpdate("sys_p_log",1,
 * 1, 1, '1', '1', '1')<br/>
 * <br/>
 * 2.SQL语句：<br/>
 * delete from base_angency where id = 1->executeSqlUpdate("delete from
 * base_angency where id = ?", 1)<br/>
 * <br/>
 * 3.HQL语句：<br/>
 * delete from BaseAngency where id = 1->executeHqlUpdate("delete from
 * BaseAngency where id = ?", 1)<br/>
 * <br/>
 * 查询类调用：<br/>
 * 1.存储过程：<br/>
 * {Call get_person(1)}->queryProcedure("get_person",1);<br/>
 * {Call get_person(1)}->queryProcedureAs(Person.class,"get_person",1);<br/>
 * <br/>
 * 2.SQL语句：<br/>
 * select * from base_checksheet where notehplan_id = 3->querySql("select * from
 * base_checksheet where notehplan_id = ?", 3);<br/>
 * select * from base_checksheet where notehplan_id = 3->querySqlEntities(
 * NotePlan.class, "select * from base_checksheet where notehplan_id = ?", 3);<br/>
 * select * from base_checksheet where notehplan_id = 3->querySqlAs(NotePlan.class,
 * "select * from base_checksheet where notehplan_id = ?", 3);<br/>
 * select * from base_checksheet where notehplan_id in (3, 4, 5, 6, 7) and id =
 * 2->querySql("select * from base_checksheet where notehplan_id in (?) and id = ?",
 * new Object[] {[3,4,5,6,7], 2});<br/>
 * <br/>
 * 3.HQL语句：<br/>
 * from NotePlan where notehplan_id in (3, 4, 5, 6, 7) and id =
 * 2->queryHqlList("from NotePlan where notehplan_id in (?) and id = ?", new
 * Object[] {[3,4,5,6,7], 2});<br/>
 * select id, notehplan_id from NotePlan->queryHqlList("select id, notehplan_id from
 * NotePlan");<br/>
 * select id, notehplan_id from NotePlan where notehplan_id in (3, 4, 5, 6, 7) and
 * id = 2->queryHqlList("select id, notehplan_id from NotePlan where
 * notehplan_id in (?) and id = ?", new Object[] {[3,4,5,6,7], 2});<br/>
 * select id, notehplan_id from NotePlan where notehplan_id in (3, 4, 5, 6, 7) and
 * id = 2->queryHqlAs(NotePlan.class, "select id, notehplan_id from NotePlan where
 * notehplan_id in (?) and id = ?", new Object[] {[3,4,5,6,7], 2});<br/>
 */
public class QueryDao
		extends OoOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO {
	
	/************************************************************************
	 * 存储过程
	 ************************************************************************/
	
	/**
	 * 执行存储过程更新(insert/update/delete)，会操作库的存储过程
	 * 
	 * @param procedureName
	 *            存储过程名
	 * @param args
	 *            参数
	 */
	public int executeProcedureUpdate(final String procedureName, final Object... args) {
		// createProcedureQuery turns the name and argument count into a JDBC call escape run as a
		// native query, so executeUpdate returns the count the driver reports for that call.
		SQLQuery sql = createProcedureQuery(procedureName, args);
		return sql.executeUpdate();
	}
	
	/**
	 * 查询存储过程，返回结果列表
	 */
	public List<?> queryProcedure(final String procedureName, final Object... args) {
		// No transformer or entity is attached, so rows come back in Hibernate's default
		// native-query shape: a single value per row for one column, an Object[] per row for
		// several.
		return createProcedureQuery(procedureName, args).list();
	}
	
	/**
	 * 查询存储过程，需要声明存储过程中返回结果集和对象Entity的映射
	 */
	public <T> List<T> queryProcedureAs(Class<T> clazz, final String procedureName, final Object... args) {
		// createProcedureQuery has already built the query with no transformer or entity, so
		// adding the entity afterwards does not conflict with createSqlQuery's check that only one
		// of them is set.
		SQLQuery sql = createProcedureQuery(procedureName, args);
		// The columns the procedure returns must match the mapping of clazz for Hibernate to build
		// the entities.
		sql.addEntity(clazz);
		return sql.list();
	}
	
	/**
	 * 查询存储过程返回唯一值
	 */
	public Object queryProcedureUnique(final String procedureName, final Object... args) {
		// uniqueResult returns null when the procedure yields no row and throws Hibernate's
		// NonUniqueResultException when it yields more than one.
		return createProcedureQuery(procedureName, args).uniqueResult();
	}
	
	/**
	 * 创建存储过程查询对象
	 */
	private SQLQuery createProcedureQuery(final String procedureName, final Object... args) {
		// notNull runs first so a null name fails with its own message; hasText then rejects empty
		// or whitespace-only names.
		Assert.notNull(procedureName, "存储过程名对象不能为空！");
		Assert.hasText(procedureName, "存储过程名不能为空！");
		
		// One placeholder per argument. For example, name p_log with arguments (1, 'a') gives
		// {Call p_log(?,?)}, and createSqlQuery then binds 1 at position 0 and 'a' at position 1.
		StringBuilder sb = buildPlaceholders(args);
		
		// Only the arguments are bound as parameters; the procedure name becomes part of the
		// statement text.
		return createSqlQuery("{Call " + procedureName + "(" + sb.toString() + ")}", args);
	}
	
	/**
	 * 构建给定数量的查询对象占位
	 */
	private StringBuilder buildPlaceholders(final Object... args) {
		// Starts empty, so a call with no arguments produces name() with nothing between the
		// parentheses.
		StringBuilder sb = new StringBuilder("");
		// A null array also yields the empty builder.
		if (args != null) {
			// Appends one "?," per element; three arguments give "?,?,?,".
			for (int i = 0, len = args.length; i < len; i++) {
				sb.append("?,");
			}
			// The trailing comma is removed only when something was appended, so an empty array
			// never reaches deleteCharAt with index -1. Three arguments end as "?,?,?".
			if (args.length > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb;
	}
	
	/**
	 * 主要用于调用带参数类型的存储过程，返回多结果集，OUT类型参数的结果单独返回
	 * 
	 * @param procedureName
	 *            请求执行的存储过程名
	 * @param returnType
	 *            存储过程返回值类型，如不存在返回，则为null，此处的类型请使用java.sql.Types
	 * @param parameters
	 *            相关存储过程参数，包含不同的种类
	 * @return 返回解析后的数据封装
	 */
	public Result executeProcedure(final String procedureName, final Integer returnType, final Parameter... parameters) {
		// As in createProcedureQuery, a null name gets its own message before hasText rejects
		// blank names.
		Assert.notNull(procedureName, "存储过程名对象不能为空！");
		Assert.hasText(procedureName, "存储过程名不能为空！");
		
		// The session comes from the same inherited accessor that createHqlQuery and
		// createSqlQuery use, so this JDBC work runs on the session the other queries here use.
		final Session session = ö000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000if();
		// One inner list per result set the procedure returns, each row a column-name-to-value
		// map.
		final List<List<Map<String, Object>>> results = new ArrayList<List<Map<String, Object>>>();
		// OUT and INOUT values keyed by the caller's Parameter index, not the shifted JDBC
		// position.
		final Map<Integer, Object> outs = new HashMap<Integer, Object>();
		
		// A one-element array is used because the anonymous Work can only read final locals; it
		// stores the return value in slot 0 for the code after doWork.
		final Object[] returns = new Object[] { null };
		
		// A Parameter[] is passed as the Object... array itself, so the placeholder count equals
		// the number of Parameter objects, whatever their modes.
		final StringBuilder sb = buildPlaceholders(parameters);
		
		// doWork runs execute with the session's JDBC connection, and the collections above are
		// filled before doWork returns.
		session.doWork(new Work() {
			
			@Override
			public void execute(Connection connection) throws SQLException {
				// A non-null returnType means the procedure's own return value is wanted.
				boolean hasReturn = (returnType != null);
				// For example, with a returnType and two parameters the text is {? = call
				// name(?,?)}; without one it is {call  name(?,?)}.
				CallableStatement cs = connection.prepareCall("{" + (hasReturn ? "? = " : "") + "call  " + procedureName + "(" + sb.toString() + ")}");
				
				// The return value takes JDBC position 1, so each Parameter position moves up by
				// one when it is present.
				int offset = 0;
				if (hasReturn) {
					// returnType is expected to be a java.sql.Types constant, as the method's doc
					// says.
					cs.registerOutParameter(1, returnType);
					offset = 1;
				}
				
				for (Parameter param : parameters) {
					
					// Parameter indices are used directly as JDBC positions, which start at 1, so
					// they must be 1-based and follow placeholder order. With a return value,
					// index 1 lands on position 2.
					int index = param.getIndex() + offset;
					
					// IN parameters only get a value bound.
					if (param.getMode() == ParamMode.IN) {
						cs.setObject(index, param.getValue());
					} else if (param.getMode() == ParamMode.OUT) {
						// OUT parameters are only registered with their SQL type; no value is set.
						cs.registerOutParameter(index, param.getType());
					} else {
						// Any mode other than IN and OUT is handled as INOUT: it is registered for
						// output and also given an input value.
						cs.registerOutParameter(index, param.getType());
						cs.setObject(index, param.getValue());
					}
				}
				
				// execute statement
				// execute() returns true only when the first result is a result set. The loop
				// keeps reading while getMoreResults() reports another one, so it stops at the
				// first update count or at the end of the results. Each result set becomes one
				// list in results, in the order the procedure produced them.
				boolean isResultsAvailable = cs.execute();
				while (isResultsAvailable) {
					// Built fresh for each result set so rows of different sets never mix.
					List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
					ResultSet rs = cs.getResultSet();
					// Metadata is read once per result set; the column count holds for every row
					// of that set.
					ResultSetMetaData md = rs.getMetaData();
					int cols = md.getColumnCount();
					while (rs.next()) {
						// A HashMap keeps no column order, and when two columns share a name the
						// later one overwrites the earlier.
						Map<String, Object> row = new HashMap<String, Object>();
						
						// JDBC columns are 1-based, so the loop runs from 1 to cols inclusive.
						for (int i = 1; i <= cols; i++) {
							row.put(md.getColumnName(i), rs.getObject(i));
						}
						
						result.add(row);
					}
					
					// An empty result set still adds an empty list, so the positions in results
					// keep matching the order the sets were produced.
					results.add(result);
					// getMoreResults also closes the current ResultSet by JDBC default, which is
					// why each set is fully read into maps before moving on.
					isResultsAvailable = cs.getMoreResults();
				}
				
				// OUT values are read only after the result-set loop has finished with all sets.
				for (Parameter param : parameters) {
					ParamMode mode = param.getMode();
					// INOUT values are collected together with OUT values; IN parameters are
					// skipped.
					if (mode == ParamMode.OUT || mode == ParamMode.INOUT) {
						int index = param.getIndex();
						// Read at the shifted position but stored under the caller's index, so
						// callers look values up with the same numbers they passed in.
						outs.put(index, cs.getObject(index + offset));
					}
				}
				
				if (hasReturn) {
					// The return value always sits at position 1 when requested.
					returns[0] = cs.getObject(1);
				}
			}
		});
		
		// results is empty when the first result was an update count or there were none, and
		// returns[0] stays null when no returnType was given.
		return new Result(results, outs, returns[0]);
	}
	
	public Result executeProcedure(final String procedureName, final Parameter... parameters) {
		// A null returnType builds the call without the "? =" prefix and without shifting
		// parameter positions.
		return executeProcedure(procedureName, null, parameters);
	}
	
	public Result executeProcedure(final String procedureName, final Integer returnType, List<Parameter> parameters) {
		// A null list is rejected here; an empty list becomes an empty array and a call with no
		// placeholders.
		Assert.notNull(parameters, "存储过程参数集合不能为null！");
		// The array is sized exactly to the list, so toArray fills it in list order.
		return executeProcedure(procedureName, returnType, parameters.toArray(new Parameter[parameters.size()]));
	}
	
	public Result executeProcedure(final String procedureName, List<Parameter> parameters) {
		// Same as the list overload with a returnType, but with no return value.
		return executeProcedure(procedureName, null, parameters);
	}
	
	/************************************************************************
	 * 操作SQL语句
	 ************************************************************************/
	/**
	 * 操作SQL语句
	 * 
	 * @param sql
	 *            sql语句
	 * @param args
	 *            参数列表
	 */
	public int executeSqlUpdate(final String sql, final Object... args) {
		// notNull gives a distinct message for null before hasText rejects blank statements.
		Assert.notNull(sql, "sql语句对象不能为空！");
		Assert.hasText(sql, "sql语句不能为空！");
		// Built with no transformer or entity, so createSqlQuery's exclusivity check always
		// passes; the result is the affected-row count.
		return createSqlQuery(sql, args).executeUpdate();
	}
	
	/**
	 * 操作HQL语句
	 * 
	 * @param hql
	 *            hql语句
	 * @param args
	 *            参数列表
	 */
	public int executeHqlUpdate(final String hql, final Object... args) {
		// Positional arguments are bound from index 0 by createHqlQuery. This path has no text
		// check of its own, unlike the SQL update.
		return createHqlQuery(hql, args).executeUpdate();
	}
	
	
	/************************************************************************
	 * 单一查询语句
	 ************************************************************************/
	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回主要为单条数据或统计或select单字段sql
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List querySql(final String sql, final Object... args) {
		Assert.notNull(sql, "sql语句对象不能为空！");
		Assert.hasText(sql, "sql语句不能为空！");
		// No transformer or entity, so rows keep Hibernate's default native shape: a single value
		// for one column, an Object[] for several.
		return createSqlQuery(sql, args).list();
	}
	
	/**
	 * 执行hql语句，返回主要为单个数据，或单个字段组成集合等类型
	 * 
	 * @param hql
	 *            给定的hql语句
	 * @param args
	 *            参数
	 * @return 返回查询结果
	 */
	@Transactional(readOnly = true)
	public Object queryHqlUnique(final String hql, final Object... args) {
		// notNull first for a distinct null message, then hasText for blank text.
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		// uniqueResult gives null on no row and throws NonUniqueResultException on more than one.
		return this.createHqlQuery(hql, args).uniqueResult();
	}
	
	/**
	 * 执行hql语句，返回主要为单个数据，或单个字段组成集合等类型
	 * 
	 * @param hql
	 *            给定的hql语句
	 * @param args
	 *            参数
	 * @return 返回查询结果
	 */
	@Transactional(readOnly = true)
	public Object queryHql(final String hql, final Object... args){
		// Same behavior and checks as queryHqlUnique.
		return queryHqlUnique(hql, args);
	}
	
	/**
	 * 执行hql语句，返回主要为单个数据，或单个字段组成集合等类型
	 * 
	 * @param hql
	 *            给定的hql语句
	 * @param args
	 *            参数
	 * @return 返回查询结果
	 */
	@Transactional(readOnly = true)
	public int queryHqlInt(final String hql, final Object... args) {
		// Converts through text: a count returned as Long 5 becomes "5", then 5. A non-integer
		// value such as 5.0 makes Integer.valueOf throw NumberFormatException, and a null result
		// throws NullPointerException at toString.
		return Integer.valueOf(queryHqlUnique(hql,args).toString());
	}
	
	/**
	 * 执行sql语句，主要为单条数据或统计或select单字段sql
	 * 
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回查询结果
	 */
	@Transactional(readOnly = true)
	public Object querySqlUnique(final String sql, final Object... args) {
		// Same null-then-blank checks as the other SQL entry points.
		Assert.notNull(sql, "sql语句对象不能为空！");
		Assert.hasText(sql, "sql语句内容不能为空！");
		// Zero rows yield null and more than one row throws NonUniqueResultException.
		return createSqlQuery(sql, args).uniqueResult();
	}
	
	/**
	 * 执行sql语句，主要为单条数据或统计或select单字段sql
	 * 
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回查询结果
	 */
	@Transactional(readOnly = true)
	public int querySqlInt(final String sql, final Object... args) {
		// Same text conversion as queryHqlInt: the unique value's toString must parse as an int.
		return Integer.valueOf(querySqlUnique(sql,args).toString());
	}
	
	/************************************************************************
	 * 复合单一查询
	 ************************************************************************/
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法返回所有符合条件的数据
	 * 
	 * @param entityClass
	 *            实体类类型
	 * @param key
	 *            关键字名称
	 * @param value
	 *            关键字值
	 * @return 返回给定实体对应的记录
	 */
	@Transactional(readOnly = true)
	public <T> List<T> queryByKey(final Class<T> entityClass, final String key, final Object value) {
		// Passing null as the contract makes applyCacheSettings do nothing.
		return queryByKeyCached(null, entityClass, key, value);
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法返回所有符合条件的数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类类型
	 * @param key
	 *            关键字名称
	 * @param value
	 *            关键字值
	 * @return 返回给定实体对应的记录
	 */
	@Transactional(readOnly = true)
	public <T> List<T> queryByKeyCached(final CacheContract cacheContract, final Class<T> entityClass, final String key, final Object value) {
		// The key and value must both be non-null, and the key must have text, before being
		// wrapped into one-element arrays.
		Assert.notNull(key, "关键字名不能为空！");
		Assert.notNull(value, "关键字值不能为空！");
		Assert.hasText(key, "关键字名不能没有值！");
		// A single key becomes the keys path with arrays of length one, giving "from Entity where
		// key = :key ".
		return queryByKeysCached(cacheContract, entityClass, new String[] { key }, new Object[] { value });
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法返回查询对应的所有数据（<b>注意：使用这个函数返回所有集合，请确保表或视图中存在关键字为唯一的数据,否则将返回所有符合数据条件的集合信息<b>）
	 * 
	 * @param entityClass
	 *            实体类类型
	 * @param keys
	 *            关键字名称
	 * @param values
	 *            关键字值
	 * @return 返回给定实体对应的所有记录
	 */
	@Transactional(readOnly = true)
	public <T> List<T> queryByKeys(final Class<T> entityClass, final String[] keys, final Object[] values) {
		return queryByKeysCached(null, entityClass, keys, values);
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法返回查询对应的所有数据（<b>注意：使用这个函数返回所有集合，请确保表或视图中存在关键字为唯一的数据,否则将返回所有符合数据条件的集合信息<b>）
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类类型
	 * @param keys
	 *            关键字名称
	 * @param values
	 *            关键字值
	 * @return 返回所有给定实体对应的所有记录
	 */
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public <T> List<T> queryByKeysCached(final CacheContract cacheContract, final Class<T> entityClass, final String[] keys, final Object[] values) {
		// Both arrays must hold at least one element, which also guarantees the builder below is
		// never empty.
		Assert.notEmpty(keys, "关键字信息不能为空！");
		Assert.notEmpty(values, "关键字值信息不能为空！");
		// Keys and values pair up by position, so their lengths must match.
		Assert.isTrue(keys.length == values.length, "关键字信息与关键字值信息数据不匹配");
		StringBuilder sb = new StringBuilder();
		// Each key serves both as the property name and as the named-parameter name.
		for (String key : keys) {
			// For keys {"code","type"} this builds " code = :code and type = :type and".
			sb.append(" ").append(key).append(" = :").append(key).append(" and");
		}
		int len = sb.length();
		// Removes the final three characters "and", leaving " code = :code and type = :type " with
		// a harmless trailing space.
		sb.delete(len - 3, len);
		// The entity name is the class's simple name, so the HQL entity name must equal the
		// unqualified class name. No positional arguments are passed, so only named binding
		// happens below.
		Query query = createHqlQuery("from " + entityClass.getSimpleName() + " where" + sb.toString());
		for (int i = 0; i < keys.length; i++) {
			// values[i] is bound to the parameter named keys[i], keeping the pairing the length
			// check guarantees.
			query.setParameter(keys[i], values[i]);
		}
		// Cache settings must be applied before list runs to take effect for this query.
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法只返回第一条数据
	 * 
	 * @param entityClass
	 *            实体类类型
	 * @param key
	 *            关键字名称
	 * @param value
	 *            关键字
	 * @return 返回给定实体对应的第一条记录
	 */
	@Transactional(readOnly = true)
	public <T> T queryFirstByKey(final Class<T> entityClass, final String key, final Object value) {
		return queryFirstByKeyCached(null, entityClass, key, value);
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法只返回第一条数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类类型
	 * @param key
	 *            关键字名称
	 * @param value
	 *            关键字
	 * @return 返回给定实体对应的第一条记录
	 */
	@Transactional(readOnly = true)
	public <T> T queryFirstByKeyCached(final CacheContract cacheContract, final Class<T> entityClass, final String key, final Object value) {
		// The full list of matches is loaded; only its first element is kept.
		List<T> result = queryByKeyCached(cacheContract, entityClass, key, value);
		if (result.size() != 0) {
			// List order follows what the query returns, since the HQL built by queryByKeysCached
			// has no order by.
			return result.get(0);
		}
		// No match gives null rather than an exception.
		return null;
	}
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法只返回第一条数据
	 * 
	 * @param entityClass
	 *            实体类类型
	 * @param keys
	 *            关键字名称
	 * @param values
	 *            关键字值
	 * @return 返回给定实体对应的第一条记录
	 */
	@Transactional(readOnly = true)
	public <T> T queryFirstByKeys(Class<T> entityClass, String[] keys, Object[] values) {
		// The null contract means no cache settings are applied.
		return queryFirstByKeysCached(null, entityClass, keys, values);
	}
	
	
	/**
	 * 通过hsql实现简单查询，命名规范请参照HQL规范。该方法只返回第一条数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类类型
	 * @param keys
	 *            关键字名称
	 * @param values
	 *            关键字值
	 * @return 返回给定实体对应的第一条记录
	 */
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public <T> T queryFirstByKeysCached(final CacheContract cacheContract, final Class<T> entityClass, final String[] keys, final Object[] values) {
		// Same rule as the single-key version: the first element of all matches, or null when
		// there are none.
		List<T> result = queryByKeysCached(cacheContract, entityClass, keys, values);
		if (result.size() != 0) {
			return result.get(0);
		}
		return null;
	}
	
	/************************************************************************
	 * hql 列表查询
	 ************************************************************************/
	@Transactional(readOnly = true)
	public List queryHqlList(final String hql, final Object... args) {
		// The null contract leaves caching off.
		return queryHqlListCached(null, hql, args);
	}
	
	@Transactional(readOnly = true)
	public List queryHqlListCached(final CacheContract cacheContract, final String hql, final Object... args) {
		// Passing no transformer keeps Hibernate's default HQL row shape: the entity or single
		// value, or an Object[] for several selected items.
		return executeHqlList(null, cacheContract, hql, args);
	}
	
	private List executeHqlList(final ResultTransformer transformers, final CacheContract cacheContract, final String hql, final Object... args) {
		// notNull first for its own message, then hasText for blank text.
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		// Positional arguments are bound from 0 and the transformer is set only when non-null.
		Query query = this.createHqlQuery(transformers, hql, args);
		// Applied after binding and before list, so the query runs with the contract's cache
		// settings.
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	/**
	 * 执行Hql语句，主要用于select相关语句，返回结果集形式为
	 * List&lt;Map&lt;String,Object&gt;&gt;
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> queryHqlMaps(final String hql, final Object... args) {
		// The check trims and lowercases first, so " SELECT a from X" passes while "from X" fails
		// with IllegalStateException.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// Passes the transformer held by the long-named constant and no cache contract.
		return executeHqlList(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, hql, args);
	}
	
	@Transactional(readOnly = true)
	public List<?> queryHqlToList(final String hql, final Object... args) {
		// TO_LIST turns each row into a java.util.List of its selected values in select order.
		return executeHqlList(Transformers.TO_LIST, null, hql, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlAs(final Class<T> rootClass, String hql, final Object... args) {
		// A null contract means no caching.
		return queryHqlAsCached(null, rootClass, hql, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlAsCached(final CacheContract cacheContract, final Class<T> rootClass, final String hql, final Object... args) {
		// The select requirement matters because aliasToBean needs an alias for each selected
		// item.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// aliasToBean sets each column alias onto the rootClass property of the same name, so
		// every alias must match a property.
		return executeHqlList(Transformers.aliasToBean(rootClass), cacheContract, hql, args);
	}
	
	
	/************************************************************************
	 * 集合查询
	 ************************************************************************/
	
	/**
	 * 直接查询结果集
	 * 
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List querySqlList(final String sql, final Object... args) {
		// No transformer and no entity, so rows keep Hibernate's default native shape.
		return executeSqlList(null, null, null, sql, args);
	}
	
	/**
	 * 执行Sql语句，主要用于select相关语句返回结果集形式为List&lt;Map&lt;String,Object&gt;&gt;,注意sql语句如果有Group by
	 * 等分组聚合函数时请对字段全部添加别名
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> querySqlMaps(final String sql, final Object... args) {
		// Passes the long-named transformer constant with no cache contract and no entity class.
		return executeSqlList(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, null, sql, args);
	}
	
	/**
	 * 主要用于统计等获取非对应实体类的查询方法，结果集形式为List&lt;List&lt;object&gt;&gt;
	 */
	@Transactional(readOnly = true)
	public List<List<Object>> querySqlRows(final String sql, final Object... args) {
		// TO_LIST turns each row into a List of its column values in select order.
		return executeSqlList(Transformers.TO_LIST, null, null, sql, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> querySqlAs(final Class<T> rootClass, final String sql, final Object... args) {
		// A null contract means no caching.
		return querySqlAsCached(null, rootClass, sql, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlAsCached(final CacheContract cacheContract, final Class<T> rootClass, final String sql, final Object... args) {
		// The entity class is null so the transformer and entity never clash in createSqlQuery;
		// column aliases must match rootClass property names.
		return executeSqlList(Transformers.aliasToBean(rootClass), cacheContract, null, sql, args);
	}
	
	/**
	 * 通过AddEntity方式，把查询列表映射到实体类，实体类必须与数据库数据结构一致
	 * 
	 * @param entityClass
	 *            实体类
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回实理的List集合
	 */
	@Transactional(readOnly = true)
	public <T> List<T> querySqlEntities(final Class<T> entityClass, final String sql, final Object... args) {
		// A null contract means no caching.
		return querySqlEntitiesCached(null, entityClass, sql, args);
	}
	
	/**
	 * 通过AddEntity方式，把查询列表映射到实体类，实体类必须与数据库数据结构一致
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类
	 * @param sql
	 *            给定的sql语句
	 * @param args
	 *            参数
	 * @return 返回实理的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlEntitiesCached(final CacheContract cacheContract, final Class<T> entityClass, final String sql, final Object... args) {
		// entityClass goes in as rootClass with a null transformer, so createSqlQuery uses
		// addEntity; the columns must match the entity's mapping.
		return executeSqlList(null, cacheContract, entityClass, sql, args);
	}
	
	private List executeSqlList(final ResultTransformer transformers, final CacheContract cacheContract, final Class rootClass, final String sql, final Object... args) {
		// notNull first for its own message, then hasText for blank text.
		Assert.notNull(sql, "Sql语句对象不能为空！");
		Assert.hasText(sql, "Sql语句内容不能为空！");
		// Callers pass at most one of transformers and rootClass; createSqlQuery asserts that.
		SQLQuery query = createSqlQuery(transformers, rootClass, sql, args);
		// Cache settings are set after the query is built and before list runs.
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	/************************************************************************
	 * hql分页查询
	 ************************************************************************/
	
	/**
	 * 此分页从0开始，指定开始索引与结束索引进行分页，返回的数据包含多条数据
	 * 
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List queryHqlPage(String hql, int startIndex, int endIndex, Object... args) {
		// A null contract means no caching.
		return queryHqlPageCached(null, hql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从0开始，指定开始索引与结束索引进行分页，返回的数据包含多条数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List queryHqlPageCached(CacheContract cacheContract, String hql, int startIndex, int endIndex, Object... args) {
		// No transformer, so rows keep Hibernate's default HQL shape.
		return executeHqlPage(null, cacheContract, hql, startIndex, endIndex, args);
	}
	
	/**
	 * 执行Hql语句，主要用于select相关语句， 使用示例： String hql = "select obj from bap.challenge.Student obj"; List<Student>
	 * students = query.queryHqlPage(hql, 0, 2);
	 * 
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> queryHqlPageMaps(String hql, int startIndex, int endIndex, Object... args) {
		// Trimmed and lowercased before the check, so leading spaces and upper-case SELECT pass.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// Passes the long-named transformer constant and no cache contract.
		return executeHqlPage(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, hql, startIndex, endIndex, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List<?> queryHqlPageList(String hql, int startIndex, int endIndex, Object... args) {
		// Each row becomes a List of its selected values.
		return executeHqlPage(Transformers.TO_LIST, null, hql, startIndex, endIndex, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlPageAs(Class<T> rootClass, String hql, int startIndex, int endIndex, Object... args) {
		// A null contract means no caching.
		return queryHqlPageAsCached(null, rootClass, hql, startIndex, endIndex, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlPageAsCached(CacheContract cacheContract, Class<T> rootClass, String hql, int startIndex, int endIndex, Object... args) {
		// aliasToBean needs aliased select items, which is why a select clause is required.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// Each alias is set onto the rootClass property of the same name.
		return executeHqlPage(Transformers.aliasToBean(rootClass), cacheContract, hql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从1开始，指定页码与每页数量进行分页，返回的数据包含多条数据
	 * 
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 * @param pageNo
	 *            页码，<b>注意：从1开始<b>
	 * @param pageSize
	 *            每页数量
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List queryHqlPageNo(String hql, int pageNo, int pageSize, Object... args) {
		// A null contract means no caching.
		return queryHqlPageNoCached(null, hql, pageNo, pageSize, args);
	}
	
	/**
	 * 此分页从1开始，指定页码与每页数量进行分页，返回的数据包含多条数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 * @param pageNo
	 *            页码，<b>注意：从1开始<b>
	 * @param pageSize
	 *            每页数量
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List queryHqlPageNoCached(CacheContract cacheContract, String hql, int pageNo, int pageSize, Object... args) {
		// No transformer, so rows keep Hibernate's default HQL shape.
		return executeHqlPageNo(null, cacheContract, hql, pageNo, pageSize, args);
	}
	
	/**
	 * 此分页从1开始，指定页码与每页数量进行分页，返回的数据包含多条数据
	 * 
	 * @param hql
	 *            给定的HQL语句，注意HQL语法正确
	 * @param pageNo
	 *            页码，<b>注意：从1开始<b>
	 * @param pageSize
	 *            每页数量
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> queryHqlPageNoMaps(String hql, int pageNo, int pageSize, Object... args) {
		// Same case-insensitive select check as the other map and bean variants.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// Passes the long-named transformer constant with no cache contract.
		return executeHqlPageNo(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, hql, pageNo, pageSize, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public List<?> queryHqlPageNoList(String hql, int pageNo, int pageSize, Object... args) {
		// Each row becomes a List of its selected values.
		return executeHqlPageNo(Transformers.TO_LIST, null, hql, pageNo, pageSize, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlPageNoAs(Class<T> rootClass, String hql, int pageNo, int pageSize, Object... args) {
		// A null contract means no caching.
		return queryHqlPageNoAsCached(null, rootClass, hql, pageNo, pageSize, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> queryHqlPageNoAsCached(CacheContract cacheContract, Class<T> rootClass, String hql, int pageNo, int pageSize, Object... args) {
		// The select clause is required so aliasToBean has aliases to map.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		// Each alias is mapped onto the rootClass property of the same name.
		return executeHqlPageNo(Transformers.aliasToBean(rootClass), cacheContract, hql, pageNo, pageSize, args);
	}
	
	private List executeHqlPage(ResultTransformer transformers, CacheContract cacheContract, String hql, int startIndex, int endIndex, Object... args) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		// Negative indices are rejected before any query is built.
		Assert.state(startIndex >= 0, "StartIndex不能小于零");
		Assert.state(endIndex >= 0, "endIndex不能小于零");
		// Equal indices are allowed and select exactly one row; a reversed range throws
		// IllegalStateException.
		Assert.state(startIndex <= endIndex, "endIndex不能小于startIndex");
		Query query = this.createHqlQuery(transformers, hql, args);
		// Both ends are inclusive: startIndex 0 and endIndex 2 give first result 0 and at most 3
		// rows.
		query.setFirstResult(startIndex).setMaxResults(endIndex - startIndex + 1);
		// The cache contract is applied after the limits are set and before list.
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	private List executeHqlPageNo(ResultTransformer transformers, CacheContract cacheContract, String hql, int pageNo, int pageSize, Object... args) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		// Only negative pageNo and pageSize are rejected here.
		Assert.state(pageNo >= 0, "pageNo不能为小于零");
		Assert.state(pageSize >= 0, "pageSize不能为小于零");
		
		Query query = this.createHqlQuery(transformers, hql, args);
		// Page numbers start at 1: pageNo 3 with pageSize 10 gives first result 20 and at most 10
		// rows, so rows 20 to 29.
		query.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
		// Cache settings are applied last, before list runs.
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	/************************************************************************
	 * Sql分页查询 querySqlPage
	 ************************************************************************/
	
	/**
	 * 此分页从0开始，指定开始索引与结束索引进行分页，返回的数据包含多条数据
	 * 
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@Transactional(readOnly = true)
	public List querySqlPage(String sql, int startIndex, int endIndex, Object... args) {
		// No transformer, no cache contract and no entity, so rows keep the default native shape.
		return executeSqlPage(null, null, null, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 分页查询，返回为List&lt;Map&lt;String,Object&gt;&gt;类型
	 * 
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> querySqlPageMaps(String sql, int startIndex, int endIndex, Object... args) {
		// Passes the long-named transformer constant, with no cache contract and no entity class.
		return executeSqlPage(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, null, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 分页查询，返回为List&lt;List&lt;Object&gt;&gt;类型
	 * 
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@Transactional(readOnly = true)
	public List<List<Object>> querySqlPageRows(String sql, int startIndex, int endIndex, Object... args) {
		// Each row becomes a List of its column values.
		return executeSqlPage(Transformers.TO_LIST, null, null, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从0开始，指定开始索引与结束索引进行分页，返回的数据包含多条数据
	 * 
	 * @param rootClass
	 *            查询类型
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageAs(final Class<T> rootClass, String sql, int startIndex, int endIndex, Object... args) {
		// A null contract means no caching.
		return querySqlPageAsCached(null, rootClass, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从0开始，指定开始索引与结束索引进行分页，返回的数据包含多条数据
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param rootClass
	 *            查询类型
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageAsCached(CacheContract cacheContract, final Class<T> rootClass, String sql, int startIndex, int endIndex, Object... args) {
		// The entity class is left null so only the transformer is set; aliases must match
		// rootClass property names.
		return executeSqlPage(Transformers.aliasToBean(rootClass), cacheContract, null, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从0开始，通过AddEntity方式，把查询列表映射到实体类。指定开始索引与结束索引进行分页，返回的数据包含多条数据实体类必须与数据库数据结构一致
	 * 
	 * @param entityClass
	 *            实体类类型
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageEntities(Class<T> entityClass, String sql, int startIndex, int endIndex, Object... args) {
		// A null contract means no caching.
		return querySqlPageEntitiesCached(null, entityClass, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 此分页从0开始，通过AddEntity方式，把查询列表映射到实体类。指定开始索引与结束索引进行分页，返回的数据包含多条数据实体类必须与数据库数据结构一致
	 * 
	 * @param cacheContract
	 *            缓存设置
	 * @param entityClass
	 *            实体类类型
	 * @param sql
	 *            给定的Sql语句，注意Sql语法正确
	 * @param startIndex
	 *            起始索引，<b>注意：从0开始<b>
	 * @param endIndex
	 *            结束索引
	 * @param args
	 *            参数
	 * @return 返回分页后的List集合
	 */
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageEntitiesCached(CacheContract cacheContract, Class<T> entityClass, String sql, int startIndex, int endIndex, Object... args) {
		// A null transformer with entityClass as rootClass makes createSqlQuery call addEntity.
		return executeSqlPage(null, cacheContract, entityClass, sql, startIndex, endIndex, args);
	}
	
	/**
	 * 页码从1开始，pageSize是每页应该显示的记录数量
	 */
	@Transactional(readOnly = true)
	public List querySqlPageNo(String sql, int pageNo, int pageSize, Object... args) {
		// No transformer, no cache contract and no entity, so rows keep the default native shape.
		return executeSqlPageNo(null, null, null, sql, pageNo, pageSize, args);
	}
	
	/**
	 * 页码从1开始，pageSize是每页应该显示的记录数量 返回结果是List&lt;Map&lt;String,Object&gt;&gt;类型
	 */
	@Transactional(readOnly = true)
	public List<Map<String, Object>> querySqlPageNoMaps(String sql, int pageNo, int pageSize, Object... args) {
		// Passes the long-named transformer constant with no cache contract and no entity.
		return executeSqlPageNo(oOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO.o000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000super, null, null, sql, pageNo, pageSize, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageNoAs(final Class<T> rootClass, String sql, int pageNo, int pageSize, Object... args) {
		// A null contract means no caching.
		return querySqlPageNoAsCached(null, rootClass, sql, pageNo, pageSize, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageNoAsCached(CacheContract cacheContract, final Class<T> rootClass, String sql, int pageNo, int pageSize, Object... args) {
		// Only the transformer is set; aliases must match rootClass property names.
		return executeSqlPageNo(Transformers.aliasToBean(rootClass), cacheContract, null, sql, pageNo, pageSize, args);
	}
	
	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageNoEntities(Class<T> entityClass, String sql, int pageNo, int pageSize, Object... args) {
		// A null contract means no caching.
		return querySqlPageNoEntitiesCached(null, entityClass, sql, pageNo, pageSize, args);
	}
	
	@Transactional(readOnly = true)
	public <T> List<T> querySqlPageNoEntitiesCached(CacheContract cacheContract, Class<T> entityClass, String sql, int pageNo, int pageSize, Object... args) {
		// The entity mapping is used through addEntity, so the columns must match entityClass's
		// mapping.
		return executeSqlPageNo(null, cacheContract, entityClass, sql, pageNo, pageSize, args);
	}
	
	@Transactional(readOnly = true)
	public List<List<Object>> querySqlPageNoRows(String sql, int pageNo, int pageSize, Object... args) {
		// Each row becomes a List of its column values.
		return executeSqlPageNo(Transformers.TO_LIST, null, null, sql, pageNo, pageSize, args);
	}
	
	private List executeSqlPage(ResultTransformer transformers, CacheContract cacheContract, Class rootClass, String sql, int startIndex, int endIndex, Object... args) {
		Assert.notNull(sql, "Sql语句对象不能为空！");
		Assert.hasText(sql, "Sql语句内容不能为空！");
		// Zero is accepted here, so a range starting at row 0 is valid.
		Assert.state(startIndex >= 0, "StartIndex不能为小于等于零");
		Assert.state(endIndex >= 0, "endIndex不能为小于等于零");
		Assert.state(startIndex <= endIndex, "endIndex不能小于startIndex"); // false则抛出IllegalStateException
		SQLQuery query = createSqlQuery(transformers, rootClass, sql, args);
		// Inclusive range as in the HQL version: startIndex 5 and endIndex 9 give first result 5
		// and at most 5 rows.
		query.setFirstResult(startIndex).setMaxResults(endIndex - startIndex + 1);
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	private List executeSqlPageNo(final ResultTransformer transformers, CacheContract cacheContract, final Class rootClass, String sql, int pageNo, int pageSize, Object... args) {
		Assert.notNull(sql, "sql语句对象不能为空！");
		Assert.hasText(sql, "sql语句内容不能为空！");
		// Only negative values are rejected.
		Assert.state(pageNo >= 0, "pageNo不能为小于等于零");
		Assert.state(pageSize >= 0, "pageSize不能为小于等于零");
		SQLQuery query = createSqlQuery(transformers, rootClass, sql, args);
		// pageNo 2 with pageSize 15 gives first result 15 and at most 15 rows.
		query.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
		applyCacheSettings(query, cacheContract);
		return query.list();
	}
	
	private Query createHqlQuery(final ResultTransformer resultTransformer, final String hql, final Object... args) {
		// The query is created on the session from the inherited accessor, the same one
		// executeProcedure uses.
		Query query = ö000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000if().createQuery(hql);
		// Left unset when null, so Hibernate's default row shape applies.
		if (resultTransformer != null) {
			query.setResultTransformer(resultTransformer);
		}
		// A null array binds nothing; queryByKeysCached passes an empty array and binds named
		// parameters itself afterwards.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Positions start at 0 here, matching Hibernate's legacy positional API; args[0]
				// fills the first "?".
				query.setParameter(i, args[i]);
			}
		}
		return query;
	}
	
	private Query createHqlQuery(final String hql, final Object... args) {
		// A null transformer keeps the default row shape.
		return createHqlQuery(null, hql, args);
	}
	
	private SQLQuery createSqlQuery(final ResultTransformer transformers, final Class rootClass, final String sql, final Object... args) {
		// Throws IllegalStateException when both are set. Each caller here passes at most one, and
		// entity mapping and a result transformer are alternative ways to shape rows.
		Assert.state(transformers == null || rootClass == null, "transformers 和 clazz 不能同时不为null");
		// Native SQL is created on the same inherited session as the HQL queries.
		SQLQuery query = ö000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000if().createSQLQuery(sql);
		if (transformers != null) {
			query.setResultTransformer(transformers);
		}
		if (rootClass != null) {
			// addEntity makes each row an instance of rootClass built from its mapped columns.
			query.addEntity(rootClass);
		}
		// A null array leaves the statement without bound parameters.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Bound from index 0 in order; for procedure calls this matches the placeholders
				// that buildPlaceholders emits.
				query.setParameter(i, args[i]);
			}
		}
		return query;
	}
	
	private SQLQuery createSqlQuery(final String sql, final Object... args) {
		// No transformer and no entity, so the exclusivity check always passes.
		return createSqlQuery(null, null, sql, args);
	}
	
	private void applyCacheSettings(final Query query, final CacheContract cacheContract) {
		// Nothing is applied when the contract is null or cacheable is false; mode and region are
		// then ignored even if set.
		if (cacheContract != null && cacheContract.cacheable) {
			// cacheable is always true at this point, since the check above passed.
			query.setCacheable(cacheContract.cacheable);
			// A null mode leaves the query's default cache mode in place.
			if (cacheContract.cacheMode != null) {
				query.setCacheMode(cacheContract.cacheMode);
			}
			// The region is set only when StringUtil.isEmpty reports the value non-empty;
			// otherwise Hibernate's default query cache region is used.
			if (!StringUtil.isEmpty(cacheContract.cacheRegion)) {
				query.setCacheRegion(cacheContract.cacheRegion);
			}
		}
	}
}
