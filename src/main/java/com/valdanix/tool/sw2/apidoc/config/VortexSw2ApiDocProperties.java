/*
 * Binds settings under vortex.sw2.apidoc: the local temporary directory for generated files and
 * the SVN connection settings.
 */
package com.valdanix.tool.sw2.apidoc.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "vortex.sw2.apidoc")
@Data
public class VortexSw2ApiDocProperties {


    /**
     * 临时文件存放目录
     */
    private String tmpDir;

    private SvnConfig svn;
}
