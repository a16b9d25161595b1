/*
 * One entry of the resource index file, holding a springfox SwaggerResource's name, url and
 * swagger version plus the name of its stored JSON file.
 */
package com.valdanix.tool.sw2.apidoc.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

import springfox.documentation.swagger.web.SwaggerResource;

/**
 * 资源列表文件中的一项：swagger资源及其json文件名称
 *
 */
@Data
@NoArgsConstructor
public class SwaggerResourceWrap {

    private String name;

    private String url;

    private String swaggerVersion;

    private String fileName;

    /**
     * Only the three resource fields are copied, so fileName stays null until set;
     * toSwaggerResource copies the same three fields back.
     */
    public SwaggerResourceWrap(SwaggerResource resource) {
        this.name = resource.getName();
        this.url = resource.getUrl();
        this.swaggerVersion = resource.getSwaggerVersion();
    }

    public SwaggerResource toSwaggerResource() {
        SwaggerResource resource = new SwaggerResource();
        resource.setName(name);
        resource.setUrl(url);
        resource.setSwaggerVersion(swaggerVersion);
        return resource;
    }
}
