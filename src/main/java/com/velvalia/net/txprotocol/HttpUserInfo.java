/*
 * Serializable pair of public user ID and password strings; the no-argument constructor leaves
 * both null.
 */
package com.velvalia.net.txprotocol;

import java.io.Serializable;

public class HttpUserInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public String userid;
    public String password;
    
    public HttpUserInfo(){
        
    }
    public HttpUserInfo(String userid, String password){
        this.userid = userid;
        this.password = password;
    }
}
