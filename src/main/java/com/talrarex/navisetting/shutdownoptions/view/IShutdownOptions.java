/*
 * Callback the presenter's OPS countdowns invoke once OPS is off, and, from shutdownOps, also on
 * timeout.
 */
package com.talrarex.navisetting.shutdownoptions.view;

public interface IShutdownOptions {
    void opsOffFinish();
}
