package ch.jalnoro.go2get;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f05002c;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f070025;

    public static int ic_notification = 0x7f070026;

    public static int ic_tile = 0x7f070027;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e0003;

    public static int quick_capture_label = 0x7f0e0059;

    private string() {}
  }

  public static final class style {
    public static int Theme_Go2Get = 0x7f0f0029;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f110000;

    public static int quick_add_widget_info = 0x7f110001;

    private xml() {}
  }
}
