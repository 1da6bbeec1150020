package com.peltania.phone;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int avatar = 2130968577;
    public static int dnz_horizontal = 2130968578;
    public static int ic_launcher_background = 2130968585;
    public static int ic_launcher_foreground = 2130968586;
    public static int title_text = 2130968600;
    public static int wechat_qr = 2130968601;
  }

  public static final class font {
    private font() {}

    public static int fzyzj = 2131034112;
    public static int qingtian = 2131034113;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;
  }

  public static final class style {
    private style() {}

    public static int Theme_PeltaNia = 2131427336;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131558400;
  }
}
