// Stands in for Firebase instance id, which needs Google's servers.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
