/*
 * Boots the example application against a fresh local SVN repository, created in a temp directory
 * before the context starts. The tests drive the update endpoint through MockMvc and read
 * committed files straight from the repository. All tests share one static temp directory and one
 * repository, so anything committed by one test stays visible to the others. The update helper is
 * what fills the repository.
 */
package com.valdanix.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdanix.tool.sw2.apidoc.core.ApiDocManager;
import com.valdanix.tool.sw2.apidoc.core.ApiDocSvnManager;
import com.valdanix.tool.sw2.apidoc.core.JsonFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import springfox.documentation.swagger.web.SwaggerResource;

/**
 * One test a job, through the example host on a new file:// repository.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApiDocJobsTest {

    /**
     * Static so JUnit sets it before the Spring context is built; the property source below needs
     * it at that point.
     */
    @TempDir
    static Path tmp;

    @Autowired
    MockMvc mockMvc;

    @Autowired
    ApiDocSvnManager apiDocSvnManager;

    @Autowired
    ApiDocManager apiDocManager;

    @Autowired
    JsonFileManager jsonFileManager;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws SVNException {
        // Creates an empty repository under repo; the second flag enables revision property
        // changes, and force false means an existing repository is not overwritten.
        SVNURL url = SVNRepositoryFactory.createLocalRepository(tmp.resolve("repo").toFile(), true, false);
        // Points the library at the new repository, and its tmp-dir at a work folder beside it.
        registry.add("vortex.sw2.apidoc.svn.path", url::toString);
        registry.add("vortex.sw2.apidoc.tmp-dir", () -> tmp.resolve("work").toString());
    }

    @Test
    void startupAddsAppDirAndKeepsAnExistingOne() throws Exception {
        // Revision -1 asks for HEAD; the example directory must already exist right after startup.
        assertThat(repository().checkPath("example", -1)).isEqualTo(SVNNodeKind.DIR);
        // Calling it again on an existing directory must not fail, and the directory must stay a
        // directory.
        apiDocSvnManager.creatAppDir("example");
        assertThat(repository().checkPath("example", -1)).isEqualTo(SVNNodeKind.DIR);
    }

    @Test
    void startupFailsWhenAppDirCanBeNeitherOpenedNorAdded() {
        // No repository exists at this path, so startup has to fail, and the root cause must be an
        // SVNException.
        String missing = "file://" + tmp.resolve("missing").toAbsolutePath();
        // server.port=0 lets this second application take any free port; close() runs only if
        // startup unexpectedly succeeds.
        assertThat(assertThrows(Exception.class, () -> new SpringApplicationBuilder(ExampleApplication.class)
                .run("--server.port=0", "--vortex.sw2.apidoc.svn.path=" + missing).close()))
                .hasRootCauseInstanceOf(SVNException.class);
    }

    @Test
    void apiUpdateCommitsEachGroupAndTheIndex() throws Exception {
        update();
        // The index is keyed by group name, and each entry carries the group's url and the name of
        // its JSON file.
        JSONObject index = JSON.parseObject(committed("example/swaggerResource_1.0.json"));
        assertThat(index.keySet()).containsExactlyInAnyOrder("user", "order");
        for (String group : index.keySet()) {
            JSONObject entry = index.getJSONObject(group);
            assertThat(entry.getString("url")).isEqualTo("example/1.0/v2/api-docs?group=" + group);
            JSONObject paths = JSON.parseObject(committed("example/" + entry.getString("fileName"))).getJSONObject("paths");
            // Each group's document lists only its own path, matching the Docket path selectors:
            // user gives /users and order gives /orders.
            assertThat(paths.keySet()).containsExactly(group.equals("user") ? "/users" : "/orders");
        }
        Map<String, String> fileNames = committedFileNames();
        // A second update with unchanged docs must keep every group's file name the same.
        update();
        assertThat(committedFileNames()).isEqualTo(fileNames);
    }

    @Test
    void apiUpdateAnswersFailureWhenRepositoryIsGone() throws Exception {
        File repo = tmp.resolve("repo").toFile();
        File moved = tmp.resolve("moved").toFile();
        // Moving the repository away makes the checkout fail.
        assertThat(repo.renameTo(moved)).isTrue();
        try {
            // Only the JSON body is checked, so the failure must come back as success false with
            // this exact message.
            mockMvc.perform(get("/vortex/sw2/apiUpdate"))
                    .andExpect(jsonPath("$.success").value(false))
                    .andExpect(jsonPath("$.message").value("check out from svn error"));
        } finally {
            // The repository is restored even if the assertions fail, because later tests share
            // it.
            assertThat(moved.renameTo(repo)).isTrue();
        }
    }

    @Test
    void storedDocsAreReadBack() throws Exception {
        update();
        assertThat(apiDocManager.readResource("example", "1.0")).extracting(SwaggerResource::getName, SwaggerResource::getUrl)
                .containsExactlyInAnyOrder(tuple("user", "example/1.0/v2/api-docs?group=user"),
                        tuple("order", "example/1.0/v2/api-docs?group=order"));
        // value() unwraps the stored swagger JSON for the order group.
        String json = apiDocManager.readSwaggerJson("example", "1.0", "order").value();
        assertThat(JSON.parseObject(json).getJSONObject("paths").keySet()).containsExactly("/orders");
        assertThat(jsonFileManager.getAllVersions("example")).containsExactly("1.0");
        // An unknown application yields an empty version list rather than an error.
        assertThat(jsonFileManager.getAllVersions("missing")).isEmpty();
    }

    private void update() throws Exception {
        // Fails the calling test unless the endpoint reports success.
        mockMvc.perform(get("/vortex/sw2/apiUpdate")).andExpect(jsonPath("$.success").value(true));
    }

    /**
     * Collects the group to fileName pairs from the index, sorted by group, so that two updates
     * can be compared.
     */
    private Map<String, String> committedFileNames() throws SVNException {
        JSONObject index = JSON.parseObject(committed("example/swaggerResource_1.0.json"));
        Map<String, String> names = new TreeMap<>();
        index.keySet().forEach(group -> names.put(group, index.getJSONObject(group).getString("fileName")));
        return names;
    }

    private String committed(String path) throws SVNException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Revision -1 reads HEAD; null skips the file properties, and toString decodes the bytes
        // with the platform charset.
        repository().getFile(path, -1, null, out);
        return out.toString();
    }

    private SVNRepository repository() throws SVNException {
        // Opens a new session on the repository for each call.
        return SVNRepositoryFactory.create(SVNURL.fromFile(tmp.resolve("repo").toFile()));
    }
}
