/*
 * Turns a name into a greeting string; GreetingModule implements it.
 */
package com.example.greeting;

public interface Greeting {
    String greet(String name);
}
