/*
 * Holds the customer query result and two lookup maps as LiveData for a screen to observe.
 * loadData runs filterData and posts its output, and filterData itself posts the address map
 * grouped by customer code and a map from customer code to list index. When the map view is
 * visible, customers and addresses are cut down to those that match each other. Every setValue
 * call here must run on the main thread.
 */
package com.zallalio.servicejdc.app.custhist;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zallalio.servicejdc.app.info.InfoCusthistData;
import com.zallalio.servicejdc.app.info.item.ItemCustListAddress;
import com.zallalio.servicejdc.app.info.item.ItemCusthistList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CusthistViewModel extends AndroidViewModel {
  private MutableLiveData<InfoCusthistData> result=new MutableLiveData<>();
  private MutableLiveData<Map<String, List<ItemCustListAddress>>> addressMapData
      =new MutableLiveData<>();
  private MutableLiveData<Map<String, Integer>> positionMapData=new MutableLiveData<>();
  public CusthistViewModel(@NonNull Application application) {
    super(application);
  }
  LiveData<InfoCusthistData> getResult(){
    return result;
  }
  /**
   * Mutates the passed data when isMapVisible and returns that same object, or null for null
   * input.
   */
  InfoCusthistData filterData(InfoCusthistData infoCusthistData, boolean isMapVisible, boolean canShowLongLatCust){
    InfoCusthistData result=null;
    if(infoCusthistData !=null) {
      List<ItemCusthistList> filteredCustList = new ArrayList<>();
      List<ItemCusthistList> custList = (List<ItemCusthistList>)
          infoCusthistData.getData();
      List<ItemCustListAddress> addresses=infoCusthistData.getAddresses(),
          toRemoveAddresses=new ArrayList<>();
      Map<String, ItemCusthistList> custMap = new LinkedHashMap<>();
      Map<String, List<ItemCustListAddress>> addressMap=new LinkedHashMap<>();
      // Groups addresses by customer code in first-seen order; when canShowLongLatCust is true, an
      // address with a missing or empty latitude or longitude is skipped.
      for(ItemCustListAddress itemAddress:addresses) {
        boolean canPutMap=true;
        List<ItemCustListAddress> targetCustAddresses;
        if(addressMap.containsKey(itemAddress.getCust_code())) {
          targetCustAddresses=addressMap.get(itemAddress.getCust_code());
        } else {
          targetCustAddresses=new ArrayList<>();
        }
        if((itemAddress.getLoc_lat()==null || itemAddress.getLoc_lat().isEmpty() || itemAddress.getLoc_lng()==null
          || itemAddress.getLoc_lng().isEmpty()) && canShowLongLatCust) {
          canPutMap = false;
        }
        if(canPutMap) {
          targetCustAddresses.add(itemAddress);
          addressMap.put(itemAddress.getCust_code(), targetCustAddresses);
          // toRemoveAddresses collects every address placed in the map and later replaces the
          // data's address list.
          toRemoveAddresses.add(itemAddress);
        }
      }
      if(isMapVisible) {
        // Keeps customers having at least one kept address, in list order; a repeated code keeps
        // its first position but holds the later entry.
        for(ItemCusthistList itemCust:custList) {
          if(addressMap.containsKey(itemCust.getStrCust_code())) {
            custMap.put(itemCust.getStrCust_code(), itemCust);
          }
        }
        ArrayList<String> i2Remove=new ArrayList<>();
        // Customer keys are a subset of address keys, so equal sizes mean every address group has
        // its customer and the scan is skipped. Addresses for A, B and C with customers A and C
        // give 2 < 3, and B is removed.
        if(custMap.size()<addressMap.size()) {
          for(String lng:addressMap.keySet()) {
            if(!custMap.containsKey(lng)) {
              i2Remove.add(lng);
            }
          }
        }
        // drop addresses whose customer is not in the list
        for(String s:i2Remove) {
          if(addressMap.containsKey(s)) {
            toRemoveAddresses.removeAll(addressMap.get(s));
            addressMap.remove(s);
          }
        }
        // With the map hidden this list stays empty, so the position map posted below is empty
        // too.
        filteredCustList=new ArrayList<>(custMap.values());
        infoCusthistData.setData(filteredCustList);
        infoCusthistData.setAddresses(toRemoveAddresses);
      }
      
      Map<String, Integer> posMap=new LinkedHashMap<>();
      // Maps each code to its index in the filtered list: customers [A, C] give {A=0, C=1}.
      for(int i=0; i<filteredCustList.size(); i++) {
        posMap.put(filteredCustList.get(i).getStrCust_code(),
            i);
      }
      positionMapData.setValue(posMap);
      addressMapData.setValue(addressMap);
      result=infoCusthistData;
    }
    return result;
  }
  LiveData<Map<String, List<ItemCustListAddress>>> getAddressMap(){
    return addressMapData;
  }
  LiveData<Map<String, Integer>> getPositionMap(){
    return positionMapData;
  }
  public void loadData(InfoCusthistData infoCusthistData, boolean isMapVisible, boolean canShowLongLatCust){
    // Posts null when the input is null.
    result.setValue(filterData(infoCusthistData, isMapVisible, canShowLongLatCust));
  }
}
