/*
 * Builds the text and link strings handed to share channels: walking, driving and bus route
 * summaries, place and route messages, and team invite messages, plus share links and parsers that
 * read fields back out of message text. The route summary methods take no arguments and read
 * current navigation state (the route detail list, guidance info, the selected bus line), so their
 * output depends on whatever route is active when they run. The place and route message builders
 * use the cached short link in CldShareUtil.shareShortUrl and build a full link through
 * getCldSharePoiUrl or getCldShareRouteUrl only when that cache is empty. All methods are static,
 * and each one taking a share bean returns an empty string when that bean is null.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CldShareContentMgr {
    
    /**
     * 获取步行路线摘要，用于分享
     * 
     */
    public static String getWalkRouteInfo() {
        String routeInfo = "";
        // The code treats the first item as the starting point and the last as the end, and turns
        // only the items between them into steps.
        List<CldHmiRDBean> routeDetailLst = CldDriveRouteUtil.getRDLst(HFModesManager.getCurrentContext(), true);
        int num = routeDetailLst.size();
        if (num > 0) {
            routeInfo += routeDetailLst.get(0).getItemContent();
            // With a single item, start and end name the same item and the loop below never runs;
            // with four items the loop visits indices 1 and 2 only.
            routeInfo += "到" + routeDetailLst.get(routeDetailLst.size() - 1).getItemContent() + ".";
            for (int i = 1; i < routeDetailLst.size() - 1; i++) {
                routeInfo += "沿" + routeDetailLst.get(i).getItemContent()
                        + routeDetailLst.get(i).getTurnContent() + ",";
                routeInfo += routeDetailLst.get(i).getDistance() + "后,";
                // Only three fixed icon codes add a crossing phrase after the step; any other icon
                // value adds nothing.
                short turnIcon = routeDetailLst.get(i).getHpRDinfo().eIconType;
                if (turnIcon == 17) {
                    routeInfo += "通过人行天桥,";
                } else if (turnIcon == 18) {
                    routeInfo += "通过人行横道,";
                } else if (turnIcon == 19) {
                    routeInfo += "通过地下通道,";
                }
            }
            routeInfo += "到达终点";
        }
        // Guidance info supplies the remaining distance and remaining time used by the
        // long-distance branch below.
        HPGuidanceAPI.HPGDInfo hpGDInfo = CldGuide.getGdInfo(false);
        String formateLength = "";
        String reaminTime = CldDataFromat.formatTime_1(hpGDInfo.lRemTime);
        // 距离较远时只给出全程距离和时间
        if (hpGDInfo.lRemDistance >= 3000) {
            formateLength = CldDataFromat.formateDis(hpGDInfo.lRemDistance);
            formateLength = "全程" + formateLength + "约" + reaminTime;
            routeInfo = formateLength;
        }
        CldLog.p("ParseWalkRouteInfo---" + routeInfo);
        return routeInfo;
    }

    /**
     * 获取驾车路线摘要，用于分享
     * 
     */
    public static String getDriveRouteInfo() {
        String routeInfo = "";
        // Unlike the walking summary, the driving summary never lists steps and is always built
        // from remaining distance followed by remaining time.
        HPGuidanceAPI.HPGDInfo hpGDInfo = CldGuide.getGdInfo(false);
        String formateLength = "";
        String reaminTime = CldDataFromat.formatTime_1(hpGDInfo.lRemTime);
        formateLength = CldDataFromat.formateDis(hpGDInfo.lRemDistance);
        formateLength = "全程" + "约" + formateLength + "约" + reaminTime;
        routeInfo = formateLength;
        CldLog.p("ParseDriveRouteInfo---" + routeInfo);
        return routeInfo;
    }

    /**
     * 获取公交路线摘要，用于分享
     * 
     */
    public static String getBusRouteInfo() {
        String resultStr = "";
        StringBuffer sb = new StringBuffer();
        // A null ridePlan counts as zero segments, so the result is then just the ending marker.
        List<TransferSegment> ridePlan = CldBusRouteUtil.getSelectBusLine().ridePlan;
        int segSize = ridePlan == null ? 0 : ridePlan.size();
        for (int i = 0; i < segSize; i++) {
            TransferSegment seg = ridePlan.get(i);
            List<BusStation> passStations = seg.passStations;
            String formatName = CldBusRouteUtil.getFormatPathName(seg.pathName);
            // Boarding is the first pass station and alighting the last, so each segment needs at
            // least one pass station. Two segments A and B give A(x上,y下)→B(y上,z下)→终点.
            String stationName = passStations.get(0).name;
            String stationName2 = passStations.get(passStations.size() - 1).name;
            String disText = seg.passStations.size() + "站";
            sb.append(formatName + "(" + stationName + "上," + stationName2 + "下)");
            sb.append("→");
        }
        sb.append("终点.");
        resultStr = sb.toString();
        CldLog.p("ParseBusRouteInfo---" + resultStr);
        return resultStr;

    }

    /**
     * Builds the place SMS text from name, district, full K code and link.
     */
    public static String getKuidSMSContent(CldShareBean.CldPoiInfoShare data) {
        String smsContent = "";
        if (data == null) {
            return smsContent;
        }
        // The cached short link wins; only when it is empty is a full link built from this place.
        String shortUrl = CldShareUtil.shareShortUrl;
        if (TextUtils.isEmpty(shortUrl)) {
            shortUrl = getCldSharePoiUrl(data);
        }
        smsContent = "这里是:" + data.getPoiName() + "\t" + data.getDistrictName() + ",\t" + " 星途K码:"
                + CldShareUtil.cld2Kcode(data)
                + "  亲，用你的手机号登录星途app，我给你的位置卡片会在那里恭候哦\t " + shortUrl + "\t "
                + "[星途导航]";
        return smsContent;
    }

    /**
     * Returns empty unless getMyJoinedTeam reports a joined team. A true isInvite yields the
     * trip-share text; false yields the invite with team id, name and destination read from public
     * fields.
     */
    public static String getKTeamSMSContent(CldShareBean.CldKTeamShareBean data, boolean isInvite) {
        if (data == null) {
            return "";
        }
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (isInvite) {
            // getSponsor with true skips the team nickname and starts from the account alias.
            builder.append("【星途导航】" + getSponsor(isInvite) + "向您共享了TA的本次行程\n点击查看");
        } else {
            builder.append(getSponsor(isInvite) + "邀请你加入星途车队");
            builder.append("\n车队口令:"+data.teamId);
            builder.append("\n车队名称:"+data.name);
            // An empty destination is written as not set rather than omitted, which keeps the
            // destination line present.
            if (!TextUtils.isEmpty(data.destation)) {
                builder.append("\n车队目的地:" + data.destation + "\n");
            } else {
                builder.append("\n车队目的地:未设置\n");
            }
        }
        return builder.toString();
    }

    /**
     * 获取位置分享内容
     * 
     */
    public static String getCldPoiContent(CldShareBean.CldPoiInfoShare data, int shareType) {
        String smsContent = "";
        if (data == null) {
            return smsContent;
        }
        String shortUrl = CldShareUtil.shareShortUrl;
        String newDisName = data.getDistrictName();
        // For these two type codes the district name is read as a semicolon-separated list of
        // lines serving a stop. Three entries a;b;c become a，b等3条线路经过; two become a，b经过此站.
        if (data.getPoiTypeCode() == 19050000 || data.getPoiTypeCode() == 19160000) {
            if (newDisName.contains(";")) {
                // String.split drops trailing empty strings, so a value such as a; yields one
                // entry and gets the 经过此站 ending.
                String[] array = newDisName.split(";");
                int lineNum = array.length;
                StringBuffer buffer = new StringBuffer();
                if (lineNum == 1) {
                    buffer.append(array[0]);
                } else if (lineNum > 1) {
                    buffer.append(array[0]);
                    buffer.append("，");
                    buffer.append(array[1]);
                }
                if (lineNum > 2) {
                    buffer.append("等" + lineNum + "条线路经过");
                } else {
                    buffer.append("经过此站");
                }
                newDisName = buffer.toString();
            } else {
                // Without a semicolon the whole district name is kept and the stop suffix is
                // appended.
                newDisName += "经过此站";
            }
        }
        CldLog.p("getCldPoiContent---districtName" + newDisName);
        // As in getKuidSMSContent, a full link is built only when the cached short link is empty.
        if (TextUtils.isEmpty(shortUrl)) {
            shortUrl = getCldSharePoiUrl(data);
        }
        // shareType 0 gives name, district and full K code; 1 gives name and district only; 2
        // gives a shortened code from getKCodeSubString, the link and a hashtag; any other value
        // gives the full code, the link and a bracketed tag.
        if (shareType == 0) {
            smsContent = "Hi，我在：" + data.getPoiName() + "\t" + newDisName + ",\t" + " 星途K码:"
                    + CldShareUtil.cld2Kcode(data);

        } else if (shareType == 1) {
            smsContent = "Hi，我在：" + data.getPoiName() + "\t" + newDisName;

        } else if (shareType == 2) {
            smsContent = "Hi，我在：" + data.getPoiName() + "\t"
                    + newDisName + ",\t"
                    + " 星途K码:" + CldShareUtil.getKCodeSubString(CldShareUtil.cld2Kcode(data))
                    + "\t " + shortUrl
                    + "\t #星途#";
        } else {
            smsContent = "Hi，我在：" + data.getPoiName() + "\t" + newDisName + ",\t"
                    + " 星途K码:" + CldShareUtil.cld2Kcode(data) + "\t "
                    + shortUrl + "\t " + "[星途导航]";
        }

        return smsContent;
    }

    /**
     * Builds route share text as route type, start, destination and the stored route summary.
     */
    public static String getCldRouteContent(CldShareBean.CldRouteInfo data, int shareType) {
        String smsContent = "";
        if (data == null) {
            return smsContent;
        }
        String shortUrl = CldShareUtil.shareShortUrl;
        // getCldShareRouteUrl picks the bus or driving link from the route's type code.
        if (TextUtils.isEmpty(shortUrl)) {
            shortUrl = getCldShareRouteUrl(data);
        }

        // Types 0 and 1 produce identical text; 2 appends the link and a hashtag; any other value
        // appends the link and a bracketed tag.
        if (shareType == 0) {
            smsContent = data.getRouteType() + ": 从"
                    + data.getStartName()
                    + " 到 "
                    + data.getDesName()
                    + " ,"
                    + data.getRouteInfo();
        } else if (shareType == 1) {
            smsContent = data.getRouteType() + ": 从"
                    + data.getStartName()
                    + " 到 "
                    + data.getDesName()
                    + " ," + data.getRouteInfo();
        } else if (shareType == 2) {
            smsContent = data.getRouteType() + ": 从"
                    + data.getStartName()
                    + " 到 "
                    + data.getDesName()
                    + " ,"
                    + data.getRouteInfo() + "," + shortUrl
                    + "\t #星途导航#";
        } else {
            smsContent = data.getRouteType() + ": 从"
                    + data.getStartName()
                    + " 到 "
                    + data.getDesName()
                    + " ,"
                    + data.getRouteInfo() + "," + shortUrl
                    + "\t " + "[星途导航]";
        }

        return smsContent;
    }

    /**
     * 
     * @描述：邀请者nickname
     * @方法名：getSponsor
     * @返回值：String
     */
    public static String getSponsor(boolean isInvite) {
        // Fallback chain for the display name: team nickname (only when not inviting and a team is
        // joined), then account alias, then account user name, then a fixed default. Each later
        // step runs only while the name is still empty.
        String sponsor = "";
        if (!isInvite
                &&
                CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
            sponsor = CldKTeamAPI.getInstance().getMyJoinedTeam().nickName;
        }
        if (TextUtils.isEmpty(sponsor)) {
            sponsor = CldKAccountUtil.getInstance().getUseralias();
        }
        if (TextUtils.isEmpty(sponsor) && CldKAccountAPI.getInstance().getUserInfoDetail() != null) {
            sponsor = CldKAccountAPI.getInstance().getUserInfoDetail().getUserName();
        }
        if (TextUtils.isEmpty(sponsor)) {
            sponsor = "凯友";
        }
        return sponsor;
    }

    /**
     * 
     * @描述： 获取车队信息
     * @方法名：getCldKTeamContent
     * @输入参数：@param data
     * @输入参数：@param isInvite
     * @返回值：String
     */
    public static String getCldKTeamContent(CldShareBean.CldKTeamShareBean data, boolean isInvite) {
        // Same guards as getKTeamSMSContent, but fields come through getters, an empty destination
        // drops its line entirely, and a closing reminder line is added.
        if (data == null) {
            return "";
        }
        if (CldKTeamAPI.getInstance().getMyJoinedTeam() == null) {
            return "";
        }
        String teamName = data.getName();
        int keyInt = data.getTeamId();
        String destinationName = data.getDest();
        StringBuilder contentBuilder = new StringBuilder();

        if (isInvite) {
            contentBuilder.append(getSponsor(isInvite) + "向您共享了TA的本次行程，点击查看");
        } else {
            contentBuilder.append(getSponsor(isInvite) + "邀请你加入星途车队,一起快乐出行吧!\n");
            // Fields go on separate lines with a key and a colon, the layout that getCldKTeamAddr
            // splits on when reading the destination back.
            contentBuilder.append("车队口令:").append(keyInt).append("\n");
            contentBuilder.append("车队名称:").append(teamName).append("\n");
            if (!TextUtils.isEmpty(destinationName)) {
                contentBuilder.append("车队目的地:").append(destinationName).append("\n");
            }
            contentBuilder.append("记得更新到最新版的星途导航哦～");
        }
        return contentBuilder.toString();
    }

    /**
     * 
     * @描述： 获取分享到微信的车队信息
     * @方法名：getCldKTeamContentToWX
     * @输入参数：@param data
     * @输入参数：@param isInvite
     * @输入参数：@param test
     * @返回值：String
     */
    public static String getCldKTeamContentToWX(CldShareBean.CldKTeamShareBean data, boolean isInvite, int test) {
        // Unlike the other team builders, this one does not require a joined team.
        if (data == null) {
            return "";
        }
        String teamName = data.getName();
        int keyInt = data.getTeamId();

        String destinationName = data.getDest();
        StringBuilder contentBuilder = new StringBuilder();
        if (isInvite) {
            contentBuilder.append(getSponsor(isInvite) + "向您共享了TA的本次行程，点击查看");
        } else {

            // Every test value except 0 starts with the sponsor line.
            if (test != 0) {
                contentBuilder.append(getSponsor(isInvite) + "邀请您加入星途车队\n");
            }
            // test 0 joins id, name and optional destination with no separators; 1 adds only the
            // id; 2 puts each field on its own line; any other value leaves only the sponsor line.
            if (test == 0) {
                contentBuilder.append("车队口令:").append(keyInt);
                contentBuilder.append("车队名称:").append(teamName);

                if (!TextUtils.isEmpty(destinationName)) {
                    contentBuilder.append("车队目的地:").append(destinationName);
                }
            } else if (test == 1) {
                contentBuilder.append("车队口令:").append(keyInt);
            } else if (test == 2) {
                contentBuilder.append("车队口令:").append(keyInt).append("\n");
                contentBuilder.append("车队名称:").append(teamName).append("\n");
                if (!TextUtils.isEmpty(destinationName)) {
                    contentBuilder.append("车队目的地:").append(destinationName);
                }
            }
        }
        return contentBuilder.toString();
    }

    /**
     * Returns the text after the first ASCII colon on the first line that holds the destination
     * keyword, or empty when none. Example: a line 车队目的地:X gives X.
     */
    public static String getCldKTeamAddr(String inviteMsg) {

        CldLog.d("msg", "getCldKTeamAddr--inviteMsg--" + inviteMsg);
        String addr = "";
        if (!TextUtils.isEmpty(inviteMsg)
                && inviteMsg.contains("目的地")) {
            String[] splitArr = inviteMsg.split("\n");
            for (int i = 0; i < splitArr.length; i++) {
                String item = splitArr[i];
                if (item.contains("目的地")) {
                    // Because split cuts at every colon, a value that itself contains a colon
                    // keeps only its first piece.
                    String[] addrArr = item.split(":");
                    if (addrArr.length >= 2) {
                        addr = addrArr[1];
                    }
                    // Stops at the first matching line even when it has no colon, leaving the
                    // result empty.
                    break;
                }
            }
            return addr;
        }
        return addr;

    }

    /**
     * Relies on line count alone: three lines means no destination, exactly four means the fourth
     * line carries it, and any other count returns empty.
     */
    public static String getMsgAddr(String msg) {
        String addr = "";
        if (TextUtils.isEmpty(msg)) {
            return addr;
        }

        // Trailing newlines are dropped by split, so a,b,c,d:X followed by a newline still counts
        // as four lines and returns X.
        String[] splitArr = msg.split("\n");
        if (splitArr != null) {
            if (splitArr.length == 3) {
                return "";
            } else if (splitArr.length == 4) {

                String[] addrArr = splitArr[3].split(":");
                if (addrArr.length >= 2) {
                    addr = addrArr[1];
                }
            }
        }
        return addr;

    }

    /**
     * Returns the last |-separated piece of the first line. Example: x|y|hi on the first line
     * gives hi; a first line with no bar is returned whole.
     */
    public static String getMsgContent(String msg) {
        String content = "";
        if (TextUtils.isEmpty(msg)) {
            return content;
        }
        String[] splitArr = msg.split("\n");
        // The bar is escaped because split takes a regular expression and a bare | would match the
        // empty string.
        String[] splitContent = splitArr[0].split("\\|");
        content = splitContent[splitContent.length - 1];
        return content;
    }

    /**
     * 获取位置分享链接
     * 
     */

    public static String getCldSharePoiUrl(CldShareBean.CldPoiInfoShare poiData) {
        String shareUrl = "";
        if (poiData == null) {
            return shareUrl;
        }
        // Spaces are stripped from the K code and the place name is URL-encoded as UTF-8 before
        // both go into the link's query.
        String strKCode = CldShareUtil.cld2Kcode(poiData);
        String strName = poiData.getPoiName();
        try {
            shareUrl = "http://www.share.example/share/?f=k&k=" + strKCode.replaceAll(" ", "") + "&z=&n="
                    + URLEncoder.encode(strName, "utf-8");

            CldLog.p("SharePoiUrl---" + shareUrl);

        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the method falls through and returns the empty string it
            // started with.
            e.printStackTrace();
        }
        return shareUrl;
    }

    /**
     * 获取路线分享链接
     * 
     */

    public static String getCldShareRouteUrl(CldShareBean.CldRouteInfo routeData) {
        String shareUrl = "";
        if (routeData == null) {
            return shareUrl;
        }
        // 公交路线
        if (routeData.getTypeCode() == 2) {
            return getCldShareBusRouteUrl(routeData);
        }
        try {

            HPDefine.HPWPoint startPoint = routeData.getStartP();
            HPDefine.HPWPoint endPoint = routeData.getDesP();
            String startName = URLEncoder.encode(routeData.getStartName(), "utf-8");
            String endName = URLEncoder.encode(routeData.getDesName(), "utf-8");
            String strKCode1 = CldShareUtil.cld2Kcode(startPoint);
            String strKCode2 = CldShareUtil.cld2Kcode(endPoint);
            // The current route plan mode is appended to the link as a decimal string.
            String planCondition = CldRoute.getRoutePlanMode() + "";
            String autoMapver = CldMapLoader.getAutoMapver();
            // Each non-null via point is turned into a K code and the codes are joined with
            // semicolons.
            List<HPRoutePlanAPI.HPRPPosition> passedList = CldDriveRouteUtil.getFramePassedList();
            String passPioStr = "";
            if (passedList != null
                    && passedList.size() > 0) {
                StringBuffer passPioBuffer = new StringBuffer();
                for (HPRoutePlanAPI.HPRPPosition info : passedList) {
                    if (info != null) {
                        // Every code gets a leading separator, so two points give ;k1;k2, which
                        // the substring below trims to k1;k2.
                        passPioBuffer.append(";");
                        passPioBuffer.append(CldShareUtil.cld2Kcode(info.getPoint()));
                    }
                }
                // The buffer stays empty when every entry was null, and the via-point parameter is
                // then left blank.
                if (!TextUtils.isEmpty(passPioBuffer)) {
                    passPioStr = passPioBuffer.toString().substring(1);// 去掉第一个分号
                }
            }
            // The link carries start and end codes without spaces, the encoded destination name,
            // via points, plan mode and map version.
            shareUrl = "http://www.share.example/share/?f=d&saddr=" + strKCode1.replaceAll(" ", "")
                    + "&daddr=" + strKCode2.replaceAll(" ", "") + "&type=kcode&n=" + endName + "&p="
                    + passPioStr
                    + "&c=" + planCondition + "&a=&ac=&fc=&ver=" + autoMapver + "&hl=zh-cn";
            CldLog.p("ShareRouteUrl---" + shareUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return shareUrl;
    }

    public static String getCldShareBusRouteUrl(CldShareBean.CldRouteInfo routeData) {
        String busShareUrl = "";
        if (routeData == null) {
            return busShareUrl;
        }
        try {

            HPDefine.HPWPoint startPoint = routeData.getStartP();
            HPDefine.HPWPoint endPoint = routeData.getDesP();
            String startName = URLEncoder.encode(routeData.getStartName(), "utf-8");
            String endName = URLEncoder.encode(routeData.getDesName(), "utf-8");
            String strKCode1 = CldShareUtil.cld2Kcode(startPoint);
            String strKCode2 = CldShareUtil.cld2Kcode(endPoint);
            // Bus links take their plan mode from CldBusLine instead of the driving route mode.
            String planCondition = CldBusLine.getInstance().getPlanMode() + "";

            // Both names go in here URL-encoded, the start under sn and the destination under dn.
            busShareUrl = "http://www.share.example/share/?f=td&saddr=" + strKCode1.replaceAll(" ", "")
                    + "&daddr=" + strKCode2.replaceAll(" ", "") + "&type=kcode&sn=" + startName
                    + "&dn=" + endName + "&c="
                    + planCondition + "&d=&hl=zh-cn";
            CldLog.p("ShareRouteUrl---" + busShareUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return busShareUrl;
    }

}
