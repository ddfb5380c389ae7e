package cn.norvavio.yunkit.model.v3;

import cn.norvavio.yunkit.model.YunData;
import cn.norvavio.yunkit.model.qing.RoamingInfo;

import java.util.ArrayList;

/**
 * A full-text search result: the hits as roaming entries and the search's status.
 */
public class RoamingInfoV3 extends YunData {

    public ArrayList<RoamingInfo> roamingInfos;

    public String fulltextStatus;
}
