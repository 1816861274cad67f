/*
 * Builds a PagingInfo from driver configuration entries named by a prefix, a '*' and a setting
 * name, handing the driver's handler to the parent constructor. With no driver every string
 * setting is null and each number takes its default.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.core.PagingInfo;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class PagingSettings extends PagingInfo {
  public PagingSettings(AbstractApiDriver drv, String prefix) {
    super(drv == null ? null : drv.getHandler(), buildPagingSettings(prefix, drv));
  }

  private static PagingParams buildPagingSettings(String prefix, AbstractApiDriver drv) {
    PagingParams settings = new PagingParams();
    ConnectionContext config = drv == null ? null : drv.getConfig();
    // Page size defaults to 1000 for a non-empty prefix and 0 for an empty one, e.g. prefix
    // "orders" with no "orders*pagesize" entry gives 1000; prefix must not be null.
    settings.maximumPageSize = readIntSetting(config, prefix + "*pagesize", prefix.isEmpty() ? 0 : 1000);
    settings.firstPageNumber = readIntSetting(config, prefix + "*firstpage", 0);
    settings.firstRowNumber = readIntSetting(config, prefix + "*firstrow", 0);

    settings.pageSizeParameter = readStringSetting(config, prefix + "*pagerows");
    settings.rowOffsetParameter = readStringSetting(config, prefix + "*startrow");

    settings.pageNumberParameter = readStringSetting(config, prefix + "*pagenumber");

    settings.nextPageParameter = readStringSetting(config, prefix + "*nextparam");

    settings.pageSizeElement = readStringSetting(config, prefix + "*perpage");
    settings.totalRowsElement = readStringSetting(config, prefix + "*totalresults");
    settings.totalPagesElement = readStringSetting(config, prefix + "*totalpages");
    settings.nextPageElement = readStringSetting(config, prefix + "*nextpage");
    settings.hasMoreElement = readStringSetting(config, prefix + "*hasmore");
    return settings;
  }

  private static int readIntSetting(ConnectionContext config, String key, int defaultValue) {
    String val = config == null ? null : config.get(key);
    // Blank or missing entries give the default; a non-numeric entry makes parseInt throw
    // NumberFormatException.
    return StringUtils.isBlank(val) ? defaultValue : Integer.parseInt(val);
  }

  private static String readStringSetting(ConnectionContext config, String key) {
    String val = config == null ? null : config.get(key);
    // Blank values become null, so callers only need to test for null.
    return StringUtils.isBlank(val) ? null : val;
  }
}
