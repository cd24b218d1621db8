/*
 * Builds, once at class load, lookups from emoji drawable names to resource IDs, then splits those
 * IDs into pages of 20, each ending with a delete icon. The static initializer reads
 * AppApplication.getContext(), so that context must exist before this class is first used. The
 * order of names in imageId fixes both the order of ids and which page each emoji lands on.
 */
package com.velvotro.landing.resource;

import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesResource {

    /**
     * Emojis per page. The delete icon is appended on top, so a full page holds 21 entries.
     */
    private static int pageSize = 20;// 一页显示的个数
    public static List<Integer[]> pagedEmojiLists=new ArrayList<Integer[]>();//表情集合列表

    /**
     * Resolved by name at class load; Android's getIdentifier returns 0 when no drawable has that
     * name.
     */
    private static final int delIcon = AppApplication.getContext().getResources()
            .getIdentifier("del_face", "drawable",
                    AppApplication.getContext().getPackageName());

    /**
     * Listed order, not numeric order, decides position: bq94 through bq150 come right after bq13.
     * The array has 154 entries.
     */
    private static final String[] imageId = {
            "bq0",
            "bq1",
            "bq2",
            "bq3",
            "bq4",
            "bq5",
            "bq6",
            "bq7",
            "bq8",
            "bq9",
            "bq10",
            "bq11",
            "bq12",
            "bq13",
            "bq94",
            "bq95",
            "bq96",
            "bq97",
            "bq98",
            "bq99",
            "bq100",
            "bq101",
            "bq102",
            "bq103",
            "bq104",
            "bq105",
            "bq106",
            "bq107",
            "bq108",
            "bq109",
            "bq110",
            "bq111",
            "bq112",
            "bq113",
            "bq114",
            "bq115",
            "bq116",
            "bq117",
            "bq118",
            "bq119",
            "bq120",
            "bq121",
            "bq122",
            "bq123",
            "bq124",
            "bq125",
            "bq126",
            "bq127",
            "bq128",
            "bq129",
            "bq130",
            "bq131",
            "bq132",
            "bq133",
            "bq134",
            "bq135",
            "bq136",
            "bq137",
            "bq138",
            "bq139",
            "bq140",
            "bq141",
            "bq142",
            "bq143",
            "bq144",
            "bq145",
            "bq146",
            "bq147",
            "bq148",
            "bq149",
            "bq150",
            "bq14",
            "bq24" ,
            "bq25",
            "bq15" ,
            "bq16",
            "bq17",
            "bq18",
            "bq19",
            "bq20",
            "bq21",
            "bq22",
            "bq23",
            "bq151",
            "bq152",
            "bq153",
            "bq26",
            "bq27",
            "bq28",
            "bq29",
            "bq30",
            "bq31",
            "bq32",
            "bq33",
            "bq34",
            "bq35",
            "bq36",
            "bq37",
            "bq38",
            "bq39",
            "bq40",
            "bq41",
            "bq42",
            "bq43",
            "bq44",
            "bq45",
            "bq46",
            "bq47",
            "bq48",
            "bq49",
            "bq50",
            "bq51",
            "bq52",
            "bq53",
            "bq54",
            "bq55",
            "bq56",
            "bq57",
            "bq58",
            "bq59",
            "bq60",
            "bq61",
            "bq62",
            "bq63",
            "bq64",
            "bq65",
            "bq66",
            "bq67",
            "bq68",
            "bq69",
            "bq70",
            "bq71",
            "bq72",
            "bq73",
            "bq74",
            "bq75",
            "bq76",
            "bq77",
            "bq78",
            "bq79",
            "bq80",
            "bq81",
            "bq82",
            "bq83",
            "bq84",
            "bq85",
            "bq86",
            "bq87",
            "bq88",
            "bq89",
            "bq90",
            "bq91",
            "bq92",
            "bq93"};

    /**
     * Parallel to imageId: ids[i] is the drawable ID for imageId[i].
     */
    private static Integer[] ids = new Integer[imageId.length];
    /**
     * Keyed by the number left after stripping the prefix, for example "bq94" gives key "94".
     */
    private static HashMap<String, Integer> image2ResIdMap = new HashMap<String, Integer>();
    /**
     * Reverse lookup from drawable ID to full name. If two names resolve to the same ID, the later
     * one overwrites the earlier.
     */
    private static HashMap<Integer, String> resNoMap = new HashMap<Integer, String>();

    // 生成表情的图片ID并分页
    static {
        for (int i = 0; i < imageId.length; i++) {
            int id = AppApplication.getContext().getResources()
                    .getIdentifier(imageId[i], "drawable",
                            AppApplication.getContext().getPackageName());
            ids[i] = id;
            // replace strips every "bq" occurrence. The names here contain it only as the prefix.
            String intNo = imageId[i].replace("bq", "");// 去掉前缀得到表情编号
            image2ResIdMap.put(intNo, id);// 建立表情和本地id的映射
            resNoMap.put(id, imageId[i]);// 把id映射为表情No
        }
        // Integer division runs before ceil, so 154/20 gives 7, plus 0.1 gives 7.1, which rounds
        // up to 8 pages. For an exact multiple such as 160, the result would be 9, and the last
        // page would hold only the delete icon.
        int pageCount = (int) Math.ceil(ids.length / pageSize + 0.1);

        for (int i = 0; i < pageCount; i++) {
            pagedEmojiLists.add(getData(i));
        }
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public static Integer[] getBgImages() {
        return ids;
    }

    /**
     * 功能：表情编号和图片id的映射
     */
    public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
        return image2ResIdMap;
    }

    /**
     * 功能：图片id和资源名称的映射
     */
    public static Map<Integer, String> getResNoMap() {
        return resNoMap;
    }

    /**
     * 获取某一页的表情图片id，末尾附带删除按钮
     */
    private static Integer[] getData(int page) {
        // For the last page, page 7: start 140, end 160, clamped below to 154, giving 14 emojis
        // plus the delete icon.
        int startIndex = page * pageSize;
        int endIndex = startIndex + pageSize;

        if (endIndex > imageId.length) {
            endIndex = imageId.length;
        }
        List<Integer> list = new ArrayList<Integer>();
        List<Integer> emojisResIds = Arrays.asList(ids);// ids是原始的ID数组
        // subList is copied into a new list, so each page array is independent of ids.
        list.addAll(emojisResIds.subList(startIndex, endIndex));
        // The delete icon always takes the last slot of every page.
        list.add(delIcon);
        return list.toArray(new Integer[list.size()]);
    }

    public static List<Integer[]> getPagedEmojiLists(){
        return pagedEmojiLists;
    }

    /**
     * 聊天工具栏图片
     */
    public static Integer[] getWeiXinToolImages() {
        // Fixed toolbar order: camera first, then photo.
        ArrayList<Integer> wexinToolImageList = new ArrayList<Integer>();
        wexinToolImageList.add(R.drawable.chat_tool_camera);
        wexinToolImageList.add(R.drawable.chat_tool_photo);
        return wexinToolImageList.toArray(new Integer[wexinToolImageList.size()]);
    }
}
