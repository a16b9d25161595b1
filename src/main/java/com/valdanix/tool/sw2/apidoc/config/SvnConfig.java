/*
 * Holds an SVN repository path with its username and password.
 */
package com.valdanix.tool.sw2.apidoc.config;

import lombok.Data;

/**
 * svn仓库配置
 *
 */
@Data
public class SvnConfig {

    private String path;

    private String username;

    private String password;
}
