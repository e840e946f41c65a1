package org.geysermc.cumulus.util;

/**
 * Stand-in for Cumulus's FormImage (not the real library).
 */
public interface FormImage {
    enum Type {
        URL, PATH
    }
}
