// Stand-in for io.fabric.sdk.android.Kit (Fabric).
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
