// Stand-in for Fabric (not served): a module that Fabric.with is given.
package io.fabric.sdk.android;

public abstract class Kit {
}
