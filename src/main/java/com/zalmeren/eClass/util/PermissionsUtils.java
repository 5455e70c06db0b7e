/*
 * Declares a callback interface with two no-argument methods for permission outcomes.
 */
package com.zalmeren.eClass.util;

public class PermissionsUtils {

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
