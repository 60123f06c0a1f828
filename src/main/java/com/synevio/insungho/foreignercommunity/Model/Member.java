/*
 * Plain data holder pairing an int id with an android key string, reachable directly through
 * public fields or through getters and setters.
 */
package com.synevio.insungho.foreignercommunity.Model;

public class Member {

    public int id;
    public String androidKey;

    /**
     * Leaves id at 0 and androidKey null until the setters run.
     */
    public Member(){

    }

    public Member(int id, String androidKey){
        this.id = id;
        this.androidKey = androidKey;
    }

    public int getId(){ return this.id; }

    public void setId(int id){ this.id = id; }

    public String getAndroidKey(){ return this.androidKey; }

    public void setAndroidKey(String androidKey){ this.androidKey = androidKey; }

}
