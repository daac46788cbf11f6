/*
 * Holds one of the user's event orders as read from JSON. It brings together the event's details,
 * the amounts paid, and the delivery and logistics data. Every number except is_address and
 * customer_status is kept as a string, so it is shown exactly as sent. Unlike ActiveModel, it is
 * not Serializable.
 */
package com.briravia.ispritis.model;

/**
 * An order of the user for an activity; fields are named after the JSON keys.
 */
public class MyActiveModel {
    /**
     * A string here, while ActiveModel keeps its id as an int.
     */
    String id;
    /**
     * The same flag as in ActiveModel, where 1 means the event sends goods and needs a delivery
     * address.
     */
    int is_address;
    String organizers_image;
    String activity_image;
    String organizers_name;
    String title;
    String time_start;
    String time_end;
    String price;
    String number;
    String pay_number;
    String total_price;
    String name;
    String address;
    String logistics_number;
    String created_time;
    String mobile;
    int customer_status;
    String logistics_url;
    String code;

    public String getId() {
        return id;
    }

    public int getIs_address() {
        return is_address;
    }

    public String getOrganizers_image() {
        return organizers_image;
    }

    public String getActivity_image() {
        return activity_image;
    }

    public String getOrganizers_name() {
        return organizers_name;
    }

    public String getTitle() {
        return title;
    }

    public String getTime_start() {
        return time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public String getPrice() {
        return price;
    }

    public String getNumber() {
        return number;
    }

    public String getPay_number() {
        return pay_number;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLogistics_number() {
        return logistics_number;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getMobile() {
        return mobile;
    }

    public int getCustomer_status() {
        return customer_status;
    }

    public String getLogistics_url() {
        return logistics_url;
    }

    public String getCode() {
        return code;
    }
}
