/*
 * Turns the documentation springfox holds in memory into swagger JSON files in the application's
 * local working copy, and reads them back. An update takes one API version and rebuilds the
 * group-name-to-resource map from the live resource list, keeping the file names stored in the
 * previous index. It then writes one JSON file per documentation group and finally rewrites that
 * version's index file. The read methods go through the same index to find which file belongs to a
 * group.
 */
package com.valdanix.tool.sw2.apidoc.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.valdanix.tool.sw2.apidoc.bean.SwaggerResourceWrap;
import com.valdanix.tool.sw2.apidoc.exception.ApiDocErrorException;

import io.swagger.models.Swagger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import springfox.documentation.service.Documentation;
import springfox.documentation.spring.web.DocumentationCache;
import springfox.documentation.spring.web.json.Json;
import springfox.documentation.spring.web.json.JsonSerializer;
import springfox.documentation.swagger.web.InMemorySwaggerResourcesProvider;
import springfox.documentation.swagger.web.SwaggerResource;
import springfox.documentation.swagger2.mappers.ServiceModelToSwagger2Mapper;

/**
 * 文档更新类
 *
 */
@Component
public class ApiDocManager {


    private static final Logger log = LoggerFactory.getLogger(ApiDocManager.class);

    @Autowired
    DocumentationCache documentationCache;

    @Autowired
    ServiceModelToSwagger2Mapper mapper;

    @Autowired
    JsonSerializer jsonSerializer;

    @Autowired
    JsonFileManager jsonFileManager;

    @Autowired
    InMemorySwaggerResourcesProvider provider;


    /**
     * Returns without writing anything when no documentation group exists or the first group has
     * no version, so neither the group files nor the index are touched.
     */
    public void apiUpdate(String appName) {
        //获取版本，只适用于单版本
        String version = getVersion();
        if (StringUtils.isEmpty(version)) {
            log.info("没有版本信息，请检查版本是否设置正确");
            return;
        }
        // Read before any file is written, so the previous index for this version, as checked out,
        // supplies the file names to reuse.
        Map<String, SwaggerResourceWrap> resourceInfos = this.getResourceInfos(appName, version);

        //更新文档
        for (Map.Entry<String, Documentation> entry : documentationCache.all().entrySet()) {
            Documentation documentation = entry.getValue();
            String groupName = entry.getKey();
            SwaggerResourceWrap wrap = resourceInfos.get(groupName);
            // Sets the wrap's file name as a side effect, which is what the index written below
            // records.
            doUpdateDocumentation(appName, documentation, wrap);
        }
        //写资源列表信息
        this.writeResourceInfo(appName, JSON.toJSONString(resourceInfos), version);
    }

    /**
     * Lists the resources recorded in a version's index; the list is empty when that index file is
     * absent.
     */
    public List<SwaggerResource> readResource(String appName, String version) {
        Map<String, SwaggerResourceWrap> infos = this.readResourceInfo(appName, version);
        return infos.values().stream().map(wrap -> wrap.toSwaggerResource()).collect(Collectors.toList());
    }

    public Json readSwaggerJson(String appName, String version, String groupName) {
        Map<String, SwaggerResourceWrap> infos = this.readResourceInfo(appName, version);
        SwaggerResourceWrap wrap = infos.get(groupName);
        String content = this.readFile(jsonFileManager.getJsonFile(appName, wrap.getFileName()));
        return new Json(content);
    }


    /**
     * Keyed by resource name, which the update loop looks up with the documentation group name.
     * Reusing the old file name keeps each group's JSON at the same path across updates, so the
     * repository sees a modification rather than a new file.
     */
    private Map<String, SwaggerResourceWrap> getResourceInfos(String appName, String version) {
        Map<String, SwaggerResourceWrap> oldResourceInfos = this.readResourceInfo(appName, version);
        Map<String, SwaggerResourceWrap> resourceInfos = new HashMap<>();
        List<SwaggerResource> resourceList = provider.get();
        for (SwaggerResource resource : resourceList) {
            SwaggerResourceWrap wrap = new SwaggerResourceWrap(resource);
            wrap.setUrl(buildUrl(appName, version, wrap.getUrl()));
            SwaggerResourceWrap oldWrap = oldResourceInfos.get(resource.getName());
            if (oldWrap != null) {
                wrap.setFileName(oldWrap.getFileName());
            }
            resourceInfos.put(resource.getName(), wrap);
        }
        return resourceInfos;
    }


    /**
     * Example: appName "shop", version "1.0" and url "/v2/api-docs?group=a" give
     * "shop/1.0/v2/api-docs?group=a"; only one leading slash is removed.
     */
    private String buildUrl(String appName, String version, String url) {
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return Joiner.on("/").join(appName, version, url);
    }


    private void doUpdateDocumentation(String appName, Documentation documentation, SwaggerResourceWrap wrap) {
        // Maps the springfox model to a swagger model, then serializes it with the application's
        // configured JSON serializer.
        Swagger swagger = mapper.mapDocumentation(documentation);
        Json json = jsonSerializer.toJson(swagger);
        String fileName = getFileName(wrap.getFileName());
        wrap.setFileName(fileName);
        File file = jsonFileManager.getJsonFile(appName, fileName);
        writeFile(file, json.value());
    }

    /**
     * A missing name becomes a random UUID with its dashes removed, 32 hex characters; either way
     * the result ends in .json exactly once.
     */
    private String getFileName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            fileName = UUID.randomUUID().toString().replace("-", "");
        }
        return jsonFileManager.getJsonFileName(fileName);
    }


    private void writeResourceInfo(String appName, String content, String version) {
        File file = jsonFileManager.getResourceFile(appName, version);
        this.writeFile(file, content);
    }

    private void writeFile(File file, String content) {
        try {
            // Creates missing parent directories and overwrites existing content.
            FileUtils.write(file, content, Charset.forName("UTF-8"));
        } catch (IOException e) {
            log.error("写入文件出错,文件名称：" + file.getName(), e);
            // IO failures surface as ApiDocErrorException, which the controller turns into a
            // failure result.
            throw new ApiDocErrorException("写入文件出错,文件名称：" + file.getName());
        }
    }


    /**
     * A missing index is treated as an empty map, which is the case for a version never written
     * before.
     */
    private Map<String, SwaggerResourceWrap> readResourceInfo(String appName, String version) {
        File file = jsonFileManager.getResourceFile(appName, version);
        if (!file.exists()) {
            return Maps.newHashMap();
        }
        String content = readFile(file);
        return JSON.parseObject(content, new TypeReference<Map<String, SwaggerResourceWrap>>() {
        });
    }


    private String readFile(File file) {
        try {
            return FileUtils.readFileToString(file, Charset.forName("UTF-8"));
        } catch (IOException e) {
            log.error("读取文件出错,文件名称：" + file.getName(), e);
            throw new ApiDocErrorException("读取文件出错,文件名称：" + file.getName());
        }
    }

    /**
     * Takes the API version of whichever group the cache map yields first; null when the cache is
     * empty.
     */
    private String getVersion() {
        for (Documentation documentation : documentationCache.all().values()) {
            return documentation.getResourceListing().getApiVersion();
        }
        return null;
    }

}
