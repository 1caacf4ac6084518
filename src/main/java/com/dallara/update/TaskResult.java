package com.dallara.update;

public enum TaskResult {
    /**  Task completed successfully  */
    OK,
    
    /**  Task completed with an error where user should be notified  */
    FAILED,
    
    /**  Task was cancelled by the user  */
    CANCELLED,
    
    /**  Task completed with some http error  */
    NOT_FOLLOWED_ERROR,
    
    /** IO error */
    IO_ERROR,
    
    /** Authentication error occurred with request */
    AUTH_ERROR
}
