/*
 * Exposes one endpoint that runs the whole documentation update and answers with the server time
 * once it has finished. Any ApiDocErrorException raised in that flow is turned into a failure
 * result carrying its message.
 */
package com.valdanix.tool.sw2.apidoc.controller;

import com.valdanix.dto.Result;
import com.valdanix.tool.sw2.apidoc.core.ApiDocFlowManager;
import com.valdanix.tool.sw2.apidoc.exception.ApiDocErrorException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/vortex/sw2")
@ControllerAdvice
public class VortexSw2Controller {

    @Autowired
    private ApiDocFlowManager apiDocFlowManager;

    @RequestMapping(value = "/apiUpdate")
    public Result<Long> apiUpdate() {
        // Blocks until clean, checkout, regeneration and commit have all run; a concurrent request
        // waits on the manager's lock.
        apiDocFlowManager.updateFlow();
        return Result.newSuccess(System.currentTimeMillis());
    }

    @ExceptionHandler({ApiDocErrorException.class})
    public Result exceptionHandler(ApiDocErrorException e) {
        return Result.newFaild(e.getMessage());
    }
}
