/*
 * Coordinates the update. At startup it makes sure the application's directory exists in the
 * repository; each update empties the local copy, checks it out afresh, rewrites the JSON
 * documents and commits them back.
 */
package com.valdanix.tool.sw2.apidoc.core;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.tmatesoft.svn.core.SVNException;

@Component
public class ApiDocFlowManager {

    @Autowired
    ApiDocSvnManager apiDocSvnManager;

    @Autowired
    JsonFileManager jsonFileManager;

    @Autowired
    ApiDocManager apiDocManager;

    @Value("${spring.application.name}")
    String appName;

    //初始化任务
    @PostConstruct
    public void init() throws SVNException {
        apiDocSvnManager.creatAppDir(appName);
    }

    /**
     * Synchronized because every step works on the same local directory, and overlapping runs
     * would clean files another run is about to commit.
     */
    public synchronized void updateFlow() {
        //清理资源文件
        jsonFileManager.cleanAppDir(appName);
        //获取最新资源
        apiDocSvnManager.checkout(appName);
        //更新资源
        apiDocManager.apiUpdate(appName);
        //提交资源
        apiDocSvnManager.commit(appName);
    }

}
