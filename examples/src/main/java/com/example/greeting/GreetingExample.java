/*
 * Starts the module service from a configuration file, looks up the module registered as
 * GreetingProxy and checks that it answers "Hello, world" for "world". The service is shut down in
 * the finally block whether or not the check passes.
 */
package com.example.greeting;

import com.telriren.framework.moduleservice.ModuleLoaderService;
import com.telriren.framework.moduleservice.ModuleLookupService;

public class GreetingExample {
    public static void main(String[] args) throws Exception {
        ModuleLoaderService.getInstance().initialize("example-modules.xml");
        try {
            Greeting greeting = (Greeting) ModuleLookupService.getInstance().lookupModule("GreetingProxy");
            String answer = greeting.greet("world");
            System.out.println(answer);
            if (!"Hello, world".equals(answer)) {
                throw new IllegalStateException("unexpected answer: " + answer);
            }
        } finally {
            ModuleLoaderService.getInstance().shutdown();
        }
    }
}
