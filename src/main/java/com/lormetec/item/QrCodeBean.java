package com.lormetec.item;

/** One QR code: its type code ("0" wechat, "1" qq, "2" zfb, "3" other), name and content. */
public class QrCodeBean {
    private String type;
    private String name;
    private String content;

    public QrCodeBean(String type, String name, String content) {
        this.type = type;
        this.name = name;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
