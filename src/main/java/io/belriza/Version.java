package io.belriza;

/**
 * A major and a minor number, as VersionImpl packs them into one long.
 */
public interface Version {

	int getMajor();

	int getMinor();
}
