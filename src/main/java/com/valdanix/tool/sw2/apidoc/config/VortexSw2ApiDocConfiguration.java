/*
 * Builds the two SVN beans the api-doc components use, both from the svn path, username and
 * password in the bound properties. The repository bean talks to the server directly and is used
 * to edit the repository tree. The client manager drives working-copy operations such as checkout,
 * add and commit. Scanning the apidoc package picks up the controller and core components.
 */
package com.valdanix.tool.sw2.apidoc.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * swagger2注入配置
 *
 */
@Configuration
@ComponentScan(basePackages = "com.valdanix.tool.sw2.apidoc")
@EnableConfigurationProperties(VortexSw2ApiDocProperties.class)
public class VortexSw2ApiDocConfiguration{

    @Autowired
    VortexSw2ApiDocProperties properties;

    @Bean("apiSvnRepository")
    SVNRepository svnRepository() throws SVNException {

        // The configured path must already be URI-encoded; parseURIEncoded throws SVNException
        // otherwise, which fails bean creation.
        SVNURL svnurl = SVNURL.parseURIEncoded(properties.getSvn().getPath());
        SVNRepository svnRepository = SVNRepositoryFactory.create(svnurl);
        svnRepository.setAuthenticationManager(BasicAuthenticationManager.newInstance(properties.getSvn().getUsername(), properties.getSvn().getPassword().toCharArray()));
        return svnRepository;
    }

    @Bean("apiSvnClientManager")
    SVNClientManager svnClientManager(){
        DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
        return SVNClientManager.newInstance(options, properties.getSvn().getUsername(), properties.getSvn().getPassword());
    }
}
