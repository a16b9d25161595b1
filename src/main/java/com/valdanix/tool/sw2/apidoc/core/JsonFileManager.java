/*
 * Derives every local path used for the documentation files and manages the app directory. All
 * files live under tmpDir/_vortexapidoc/appName: one index per version named
 * swaggerResource_<version>.json and one JSON file per group. Every path builder appends the .json
 * suffix only when it is missing, so names that already carry it are unchanged.
 */
package com.valdanix.tool.sw2.apidoc.core;

import com.google.common.base.Joiner;
import com.valdanix.tool.sw2.apidoc.config.VortexSw2ApiDocProperties;
import com.valdanix.tool.sw2.apidoc.exception.ApiDocErrorException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * json文件管理类
 *
 */
@Component
public class JsonFileManager {


    private static final Logger log = LoggerFactory.getLogger(JsonFileManager.class);
    private static final String JSON_SUFFIX = ".json";
    private static final String DEFAULT_DIR = "_vortexapidoc";
    private static final String DEFAULT_SWAGGER_RESOURCE_NAME = "swaggerResource";
    private static final String SPLIT = "_";

    @Autowired
    private VortexSw2ApiDocProperties properties;

    public File getResourceFile(String appName, String version) {
        return new File(getResourceFilePath(appName, version));
    }

    public String getResourceFilePath(String appName, String version) {
        // Example: version 1.0 gives swaggerResource_1.0 here, which becomes
        // swaggerResource_1.0.json inside the app directory.
        return getJsonPath(appName, Joiner.on(SPLIT).join(DEFAULT_SWAGGER_RESOURCE_NAME, version));
    }


    public File getJsonFile(String appName, String fileName) {
        return new File(getJsonPath(appName, fileName));
    }

    public String getJsonFilePath(String appName, String fileName) {
        return getJsonPath(appName, fileName);
    }

    private void createAppDirIfNotExists(String appName) {
        try {
            FileUtils.forceMkdirParent(new File(getAppPath(appName)));
        } catch (IOException e) {
            log.error("创建项目文件夹失败", e);
            throw new ApiDocErrorException("创建项目文件夹失败");
        }
    }

    /**
     * Creates the directory and its parents when absent, then deletes its contents but keeps the
     * directory itself; the flow runs this before checkout, which then starts from an empty
     * folder.
     */
    public void cleanAppDir(String appName) {
        try {
            File file = new File(getAppPath(appName));
            FileUtils.forceMkdirParent(file);
            FileUtils.forceMkdir(file);
            FileUtils.cleanDirectory(file);
        } catch (IOException e) {
            log.error("清除项目文件夹失败", e);
            throw new ApiDocErrorException("清除项目文件夹失败");
        }
    }

    public String getAppPath(String appName) {
        // Example: tmpDir /tmp and app shop give /tmp/_vortexapidoc/shop on a system that uses /
        // as separator.
        return Joiner.on(File.separator).join(properties.getTmpDir(), DEFAULT_DIR, appName);
    }

    public String getJsonFileName(String fileName) {
        return getFileName(fileName, JSON_SUFFIX);
    }

    /**
     * Recovers versions from index file names; returns an empty list when the app directory does
     * not exist.
     */
    public List<String> getAllVersions(String appName) {
        List<String> versions = new ArrayList<>();
        File dir = new File(getAppPath(appName));
        if (!dir.isDirectory()) {
            return versions;
        }
        for (File file : dir.listFiles()) {
            String fileName = file.getName();
            if (file.isFile() && fileName.startsWith(DEFAULT_SWAGGER_RESOURCE_NAME)) {
                // Drops the suffix and takes the text after the last underscore, so
                // swaggerResource_1.0.json yields 1.0 and swaggerResource_a_b.json yields b; names
                // without an underscore are skipped.
                String[] items = fileName.replace(JSON_SUFFIX, "").split(SPLIT);
                if (items.length > 1) {
                    versions.add(items[items.length - 1]);
                }
            }
        }
        return versions;
    }

    private String getJsonPath(String appName, String fileName) {
        return Joiner.on(File.separator).join(getAppPath(appName), getJsonFileName(fileName));
    }


    private String getFileName(String fileName, String suffix) {
        return fileName.endsWith(suffix) ? fileName : fileName + suffix;
    }
}
