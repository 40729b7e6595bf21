/*
 * Holds one static environment choice, production until setEnv replaces it, which geEnv returns.
 */
package com.galbeto.pay;

public class PayEnvUtils {
    public enum EnvEnum {
        PRODUCTION,
        SANDBOX
    }

    private static EnvEnum env = EnvEnum.PRODUCTION;

    public static EnvEnum geEnv() {
        return env;
    }

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv;
    }
}
