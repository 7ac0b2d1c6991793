/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.renratro.easy_car.driver;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renratro.easy_car.driver.permission.JPUSH_MESSAGE";
    }
}
