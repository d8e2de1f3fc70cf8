/*
 * Base class for the manager singletons. It builds a Retrofit service from RestClient and keeps
 * one lazily created list per instance; the constructor does nothing with its class argument.
 */
package com.valmetec.tukiparent.services;

import com.valmetec.tukiparent.common.Network.Rest.RestClient;

import java.util.ArrayList;

public class BaseList<T>{
    private ArrayList<T> m_modelList=null;

    protected BaseList(Class<T> model){

    }

    public RestClient.ServiceInterface getService() {
        return RestClient.getService().create(RestClient.ServiceInterface.class);
    }
    public  ArrayList<T> getList(){
        if (m_modelList == null)
            m_modelList = new ArrayList<>();

        return m_modelList;
    }


}
