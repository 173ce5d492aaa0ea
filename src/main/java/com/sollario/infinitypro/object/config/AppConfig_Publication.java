package com.sollario.infinitypro.object.config;

/**
 * One publication of the config: its GUID, display name and archive label.
 */
public class AppConfig_Publication {
    public String mPublicationGuid;
    public String mPublicationName;
    public String mArchiveLabel;
}
