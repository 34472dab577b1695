/*
 * Each call loads two classpath properties files again, one holding the key text and one holding
 * Base64 ciphertext, and decrypts with the JDK's javax.crypto and Base64 classes; nothing is
 * cached between calls.
 */
package bap.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PropertiesUtil {
    /**
     * 读取CLASSPATH下配置文件fileName中的属性key，并用keyFileName中属性key保存的密钥解密。
     * 属性值为其UTF-8文本经AES/ECB/PKCS5Padding加密后的Base64文本。
     */
    public static String decodeValue(String fileName, String key, String keyFileName)
            throws IOException, GeneralSecurityException {
        String secret = load(keyFileName).getProperty("key");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the raw UTF-8 bytes of the key text, so that text must encode to 16, 24 or 32
        // bytes, or init throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encoded = Base64.getDecoder().decode(load(fileName).getProperty(key));
        return new String(cipher.doFinal(encoded), StandardCharsets.UTF_8);
    }

    private static Properties load(String fileName) throws IOException {
        Properties properties = new Properties();
        // getResourceAsStream returns null for a resource that does not exist, so that case
        // becomes an IOException naming the file; try-with-resources closes the stream once the
        // file has been loaded.
        try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                throw new IOException("CLASSPATH下不存在配置文件【" + fileName + "】");
            }
            properties.load(in);
        }
        return properties;
    }
}
