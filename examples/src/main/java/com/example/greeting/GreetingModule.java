package com.example.greeting;

import com.telriren.framework.module.ModuleLifecycle;

/**
 * The user's module: the module service creates it from its class name and initializes it with
 * its configurationUrl, here the salutation itself.
 */
public class GreetingModule implements Greeting, GreetingModuleMBean, ModuleLifecycle {
    private String _salutation;

    public void initialize(String configurationUrl) {
        _salutation = configurationUrl;
    }

    public void shutdown() {
    }

    public String getSalutation() {
        return _salutation;
    }

    public String greet(String name) {
        return _salutation + ", " + name;
    }
}
