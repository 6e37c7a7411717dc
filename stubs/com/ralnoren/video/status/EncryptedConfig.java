// Stand-in for the app's EncryptedConfig, which is not written here: it decodes nothing and hands
// back, as secret, the server address that the system property server.url sets.
package com.ralnoren.video.status;

public class EncryptedConfig {
    public String secret = System.getProperty("server.url");

    public EncryptedConfig(String key, String salt, String value) {
    }
}
