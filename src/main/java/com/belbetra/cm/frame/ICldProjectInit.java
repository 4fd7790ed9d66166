/*
 * Contract for a source that supplies the project start-up settings.
 */
package com.belbetra.cm.frame;

public interface ICldProjectInit {
    public CldProjectParam getInitParams();
}
