package com.torrarel.appbase.Request;

/**
 * One name/value pair, used for headers and for URL parameters.
 */
public class HttpHeader {
    /**
     * Both are fixed at construction; the class has no setters.
     */
    private String name;
    private String value;

    public HttpHeader(String name, String value){
        this.name = name;
        this.value = value;
    }

    public String Name(){ return this.name; }
    public String Value(){ return this.value; }
}
