package com.teltazo.driver.module.update.model;

import java.util.List;

/**
 * The "upgradeVersion" remote config: the newest version, the update mode ("rec", "force"), the
 * text and download url, and when the update is forced (below minVersion, or a listed version).
 */
public class UpdateBean {
    public String version;
    public String mode;
    public String content;
    public String url;
    public String minVersion;
    public List<String> forceVersions;
}
