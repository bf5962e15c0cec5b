package app.dialog;

import com.zallalio.servicejdc.app.info.item.ItemPlace;

/**
 * Callback reporting location results: coordinates, place information, an address, or the reason a
 * GPS lookup failed.
 */
public interface LocationCallback2 {
    //사용자 좌표값 리턴
    void callbackgetCoordinate(ItemPlace dataPlace);

    //사용자 위치 정보 리턴
    void callbackgetLocationInfo(ItemPlace dataPlace);

    //사용자 주소값 리턴
    void callbackgetAddress(String address);

    //사용자 GPS 정보 실패시
    void callbackgetLocationFail(String failType);

}
