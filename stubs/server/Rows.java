// Part of the backend replacement: the stored records, named after the keys of seed.json.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rows {

    public static class User {
        public int id;
        public String mobile;
        public String password;
        public String nickname;
        public String head_image;
        public String born;
        public String way;
        public String token;
        public int is_vip;
        public int admin;
        public int integral;
        public String qiandao;
        public Map<String, String> openid = new HashMap<>();
    }

    public static class Classify {
        public int id;
        public String name;
        public String image;
        public int top1;
        public int top2;
        public List<Integer> more = new ArrayList<>();
    }

    public static class Attribute {
        public int aid;
        public String name;
        public String name_en;
        public int grouped;
        public List<Option> child = new ArrayList<>();
    }

    public static class Option {
        public int acid;
        public String name;
        public String name_en;
        public String zimu;
        public String paper;
        public int is_search;
        public int distillery_id;
    }

    public static class Distillery {
        public int id;
        public String name;
        public String image;
        public String region;
        public String production;
        public String distillery_status;
    }

    public static class Paper {
        public String title;
        public String title_en;
        public String paper;
    }

    public static class Wine {
        public int id;
        public int classify_id;
        public int brand_id;
        public int distillery_id;
        public String title;
        public String title_en;
        public List<String> image = new ArrayList<>();
        public String country;
        public String country_image;
        public String wine_type;
        public String vol;
        public String cl;
        public float price;
        public String price_range;
        public float score;
        public String is_dejiang;
        public Paper paper;
        public Map<String, Integer> attrs = new HashMap<>();
    }

    public static class Brand {
        public int id;
        public int type;
        public String title;
        public String title_en;
        public String content;
        public List<Integer> wines = new ArrayList<>();
    }

    public static class Ranking {
        public int id;
        public String title;
        public List<Integer> wines = new ArrayList<>();
    }

    public static class Block {
        public int type;
        public String content;
        public String image;
        public int image_width;
        public int image_height;
        public int id;
    }

    public static class Article {
        public int id;
        public int type;
        public int customer_id;
        public String title;
        public String paper;
        public String image;
        public String time;
        public int on_home;
        public List<Block> content = new ArrayList<>();
    }

    public static class Comment {
        public int id;
        public int type;
        public int article_id;
        public int customer_id;
        public int pid;
        public String content;
        public float star;
        public String time;
        public List<String> image = new ArrayList<>();
    }

    public static class Mark {
        public int customer_id;
        public int type;
        public int article_id;
        public String time;
    }

    public static class Want {
        public int customer_id;
        public int wine_id;
        public String time;
    }

    public static class Organizers {
        public String name;
        public String image;
        public String contact;
    }

    public static class Event {
        public int id;
        public String title;
        public String image;
        public List<String> top_image = new ArrayList<>();
        public List<String> label = new ArrayList<>();
        public List<String> activity_image = new ArrayList<>();
        public String time_start;
        public String time_end;
        public String time;
        public String deadline;
        public String address;
        public double longitude;
        public double latitude;
        public String price;
        public int number;
        public int is_address;
        /** When booking opens ("yyyy-MM-dd HH:mm:ss"); null = open. */
        public String sale_start;
        public Organizers organizers;
        public List<Block> content = new ArrayList<>();
    }

    public static class Order {
        public String order_number;
        public int customer_id;
        public int activity_id;
        public int pay_number;
        public String price;
        public String total_price;
        public String created_time;
        public int is_pay;
        public String code;
        public int number;
        public String name;
        public String mobile;
        public String address;
        public String logistics_number = "";
        public String logistics_url;
        public int customer_status;
    }

    public static class Address {
        public int id;
        public int customer_id;
        public int type;
        public String name;
        public String mobile;
        public String region;
        public String address;
        public int is_default;
    }

    public static class Remind {
        public int id;
        public int customer_id;
        public String address;
        public String title;
        public String number;
        public String day;
        public String note;
        public List<String> image = new ArrayList<>();
        public String time;
    }

    public static class Notice {
        public int id;
        public int customer_id;
        public int type;
        public String article_id;
        public String title;
        public String content;
        public String time;
        public int is_read;
    }

    public static class Slide {
        public int type;
        public String content;
        public String image;
        public String title;
    }

    public static class Tag {
        public int id;
        public String title;
        public List<Integer> wines = new ArrayList<>();
        public List<Integer> articles = new ArrayList<>();
    }

    public static class Upgrade {
        public int android_version;
        public int android_renew;
        public String android_title;
        public String android_content;
        public String android_url;
    }

    public static class Report {
        public int customer_id;
        public int type;
        public int target_id;
        public int mold;
        public String content;
        public String time;
    }

    public static class Feedback {
        public int customer_id;
        public String content;
        public String time;
    }
}
