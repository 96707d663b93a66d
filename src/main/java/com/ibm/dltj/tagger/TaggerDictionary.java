package com.ibm.dltj.tagger;

import java.net.URL;
import java.util.Date;

/**
 * Common interface of any Tagger dictionary.
 * 
 */
public interface TaggerDictionary extends Resource {

    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    /**
     * Get the url used to build this TaggerDictionary instance. Answers null if the url is unknown.
     * 
     * @return The url used to build or null.
     */
    URL getUrl();
    
    /**
     * Get the description of this TaggerDictionary.
     * 
     * @return The description.
     */
    Description getDescription();
    
    /**
     * Add resource <code>res</code> stored under the given key <code>key</code>
     * into this dictionary.
     *
     * @param <R> The return type.
     * @param key The key to associate the resource with.  
     * @param res The resource to add to dictionary.
     * @return The given resource.
     */
    <R> R addResource(String key, Resource res);
    
    /**
     * Get resource stored under key <code>key</code>.
     * 
     * @param <R> The return type.
     * @param key The key to associated resource.
     * @return The wrapped resource found or null.
     */
    <R> R getResource(String key);
    
    /**
     * Remove resource stored under key <code>key</code>, and return the resource found.
     * 
     * @param <R> The return type.
     * @param key The key to associated resource.
     * @return The resource found or null.
     */
    <R> R removeResource(String key);
    
    
    
    
    /**
     * Metadata about a dictionary, readable and writable field by field; clear resets all of it at
     * once.
     */
    interface Description {
        /**
         * Resets every description field, so a reused Description carries nothing from a previous
         * dictionary.
         */
        void clear();

        /**
         * Get the name of the dictionary.
         * 
         * @return The dictionary name.
         */
        String getName();
        
        /**
         * Set the name of the dictionary.
         * 
         * @param name The name of this dictionary.
         */
        void setName(String name);
        
        /**
         * Get the algorithm used to create this dictionary.
         * 
         * @return The algorithm name.
         */
        String getAlgorithm();
        
        /**
         * Set the algorithm used to create this dictionary.
         * 
         * @param algorithm The algorithm name.
         */
        void setAlgorithm(String algorithm);
        
        /**
         * Get the canonical name of the provider that created this dictionary.
         * 
         * @return The canoncial name of the provider.
         */
        String getProvider();
        
        /**
         * Set the canonical name of the provider that created this dictionary.
         * 
         * @param provider The canoncial name of the provider.
         */
        void setProvider(String provider);
        
        /**
         * Get the copyright statement for this dictionary or null.
         * 
         * @return The copyright statement.
         */
        String getCopyrightStatement();
        
        /**
         * Set the copyright statement for this dictionary or null.
         * 
         * @param statement The copyright statement.
         */
        void setCopyrightStatement(String statement);
        
        /**
         * Get the build version number for this dictionary.
         * 
         * @return The build version number.
         */
        String getBuildNumber();
        
        /**
         * Sets a build version number for this dictionary.
         * 
         * @param version The new or updated version number.
         */
        void setBuildNumber(String version);
        
        /**
         * Get the creation date of this dictionary.
         * 
         * @return Date
         */
        Date getCreationDate();
        
        /**
         * Set the creation date of this dictionary.
         * 
         * @param date Date
         */
        void setCreationDate(Date date);
    }
    
}
