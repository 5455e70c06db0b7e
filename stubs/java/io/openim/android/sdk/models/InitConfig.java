package io.openim.android.sdk.models;

/**
 * Stand-in for the OpenIM SDK's set-up: server addresses (never dialled here), data folder, log
 * level and platform.
 */
public class InitConfig {
    public String apiAddr;
    public String wsAddr;
    public String dataDir;
    public int logLevel;
    public int platformID;

    public InitConfig(String apiAddr, String wsAddr, String dataDir) {
        this.apiAddr = apiAddr;
        this.wsAddr = wsAddr;
        this.dataDir = dataDir;
    }
}
