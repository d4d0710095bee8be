/*
 * Application subclass that holds the service selection made on the services screen so the memo
 * dialog can read it later. Every field stays null until its setter runs, and each setter keeps
 * the reference it is given without copying or checking it.
 */
package torronia.com.agozali;

import android.app.Application;

import java.util.ArrayList;

public class Global extends Application {
    String Address;
    String ServiceIds;
    String name;
    /**
     * Parallel to servicepricelist: index i in both lists describes the same service, and the
     * dialog reads the two lists by that shared index.
     */
    ArrayList<String> servicenamelist;
    ArrayList<String> servicepricelist;

    public ArrayList<String> getServicenamelist() {
        return this.servicenamelist;
    }

    public void setServicenamelist(ArrayList<String> servicenamelist) {
        this.servicenamelist = servicenamelist;
    }

    public ArrayList<String> getServicepricelist() {
        return this.servicepricelist;
    }

    public void setServicepricelist(ArrayList<String> servicepricelist) {
        this.servicepricelist = servicepricelist;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getServiceIds() {
        return this.ServiceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.ServiceIds = serviceIds;
    }
}
