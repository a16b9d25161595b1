/*
 * Wraps the repository operations of the update flow. At startup it ensures that a directory named
 * after the application exists at the repository root, using a commit edit that first tries to
 * open it and adds it if that fails. Each update checks that directory out into the local app path
 * at HEAD. After the files are rewritten, it schedules everything there for addition and commits
 * it.
 */
package com.valdanix.tool.sw2.apidoc.core;

import com.valdanix.tool.sw2.apidoc.config.VortexSw2ApiDocProperties;
import com.valdanix.tool.sw2.apidoc.exception.ApiDocErrorException;

import java.io.File;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;

/**
 * SVN操作类
 *
 */
@Component
public class ApiDocSvnManager {

    private static final Logger log = LoggerFactory.getLogger(ApiDocSvnManager.class);

    @Resource(name = "apiSvnRepository")
    SVNRepository svnRepository;

    @Resource(name = "apiSvnClientManager")
    SVNClientManager manager;

    @Autowired
    private JsonFileManager jsonFileManager;

    @Autowired
    VortexSw2ApiDocProperties properties;

    /**
     * Any SVNException from the open attempt is taken as a missing directory; if adding then fails
     * too, that exception propagates and bean initialization fails.
     */
    public void creatAppDir(String appName) throws SVNException {
        try {
            openDir(appName);
        } catch (SVNException e) {
            addDir(appName);
        }
    }

    private void openDir(String dirPath) throws SVNException {
        openOrAddDir(dirPath, true);
    }

    private void addDir(String dirPath) throws SVNException {
        openOrAddDir(dirPath, false);
    }

    private void openOrAddDir(String dirPath, boolean open) throws SVNException {
        // Each call opens its own commit transaction; the -1 revisions below refer to the latest
        // revision.
        ISVNEditor editor = svnRepository.getCommitEditor("create app dir", null);
        try {
            editor.openRoot(-1);
            if (open) {
                editor.openDir(dirPath, -1);
            } else {
                editor.addDir(dirPath, null, -1);
            }
            // The two closeDir calls close the app directory and then the root, matching the two
            // opens; closeEdit then finishes the transaction.
            editor.closeDir();
            editor.closeDir();
            editor.closeEdit();
        } catch (SVNException e) {
            // A failed edit is aborted, so the repository can take the next one.
            editor.abortEdit();
            throw e;
        }
    }


    public void checkout(String appName) {
        SVNUpdateClient svnUpdateClient = manager.getUpdateClient();
        try {
            SVNURL svnurl = SVNURL.parseURIEncoded(properties.getSvn().getPath() + "/" + appName);
            svnUpdateClient.setIgnoreExternals(false);
            // Checks out the whole tree including externals; the flow has just emptied the local
            // folder, so it becomes a fresh working copy.
            svnUpdateClient.doCheckout(svnurl, new File(jsonFileManager.getAppPath(appName)), SVNRevision.HEAD,
                    SVNRevision.HEAD, SVNDepth.INFINITY, false);
        } catch (SVNException e) {
            log.error("check out from svn error,message:" + e.getMessage(), e);
            throw new ApiDocErrorException("check out from svn error");
        }
    }


    public void commit(String appName) {
        SVNCommitClient svnCommitClient = manager.getCommitClient();
        File dir = new File(jsonFileManager.getAppPath(appName));
        try {
            // Force-adds the tree recursively and climbs to unversioned parents, so newly named
            // group files become versioned before the commit; force keeps already-versioned files
            // from raising an error.
            manager.getWCClient().doAdd(dir, true, true, true, SVNDepth.INFINITY, false, true);
            svnCommitClient.doCommit(new File[]{dir}, false, "new apis commit for " + appName, new SVNProperties(), null, false, true, SVNDepth.INFINITY);
        } catch (SVNException e) {
            log.error("commit files to svn error,message:" + e.getMessage(), e);
            throw new ApiDocErrorException("commit files to svn error");
        }
    }
}
