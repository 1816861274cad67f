/*
 * Restores a CloudDataSource's settings from a JNDI Reference when the object factory loads it.
 * For each key that is present, the content is cast to String and then parsed or stored straight
 * into the package-private field. Absent keys leave the field's declared default. Two settings
 * take an older alternate key, used only when the main key is missing.
 */
package dratalix.phoenix6_00_1096.jdbcx;

import javax.naming.RefAddr;
import javax.naming.Reference;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;
import dratalix.jdbcx.base6_00_000569.DataSourceObjectFactory;

public class CloudDataSourcePropertyLoader extends DataSourceObjectFactory
{
  static String footprint = "$Revision$";

  @Override
  protected void implLoadProperties(Reference ref, BaseDataSource base)
  {
    // The base must be a CloudDataSource or this cast throws ClassCastException.
    CloudDataSource ds = (CloudDataSource)base;

    RefAddr addr = null;
    if ((addr = ref.get("stmtcalllimit")) != null) {
      // Integer.parseInt throws NumberFormatException for content such as "abc", and the same
      // holds for every numeric key below.
      ds.stmtCallLimit = Integer.parseInt((String)addr.getContent());
    }

    if ((addr = ref.get("stmtcalllimitbehavior")) != null) {
      ds.stmtCallLimitBehavior = ((String)addr.getContent());
    }

    // Looked up with the same mixed-case spelling that implAddProperties writes.
    if ((addr = ref.get("authenticationMethod")) != null) {
      ds.authenticationMethod = ((String)addr.getContent());
    }

    if ((addr = ref.get("readonly")) != null) {
      ds.readOnly = Boolean.parseBoolean((String)addr.getContent());
    }

    // This key goes through the setter, so null content becomes "" instead of being stored.
    if ((addr = ref.get("configoptions")) != null) {
      ds.setConfigOptions((String)addr.getContent());
    }

    // "createmap" takes precedence; "createdb" is read only when "createmap" is absent.
    if ((addr = ref.get("createmap")) != null) {
      ds.createMap = ((String)addr.getContent());
    }
    else if ((addr = ref.get("createdb")) != null) {
      ds.createMap = ((String)addr.getContent());
    }

    if ((addr = ref.get("fetchsize")) != null) {
      ds.fetchSize = Integer.parseInt((String)addr.getContent());
    }

    // Assigned to the field directly, because setRefreshDirtyCache throws on any change.
    if ((addr = ref.get("refreshdirtycache")) != null)
      ds.refreshDirtyCache = Integer.parseInt((String)addr.getContent());
    if ((addr = ref.get("transactionmode")) != null) {
      ds.transactionMode = ((String)addr.getContent());
    }

    if ((addr = ref.get("logconfigfile")) != null) {
      ds.logConfigFile = ((String)addr.getContent());
    }

    if ((addr = ref.get("resultmemorysize")) != null) {
      ds.resultMemorySize = Integer.parseInt((String)addr.getContent());
    }

    // "schemamap" takes precedence over "schemadefinition", mirroring the getSchemaDefinition
    // alias.
    if ((addr = ref.get("schemamap")) != null) {
      ds.schemaMap = ((String)addr.getContent());
    }
    else if ((addr = ref.get("schemadefinition")) != null) {
      ds.schemaMap = ((String)addr.getContent());
    }

    if ((addr = ref.get("readahead")) != null) {
      ds.readAhead = Integer.parseInt((String)addr.getContent());
    }

    if ((addr = ref.get("debugrecord")) != null) {
      ds.debugRecord = ((String)addr.getContent());
    }

    if ((addr = ref.get("debugplayback")) != null) {
      ds.debugPlayback = ((String)addr.getContent());
    }

    if ((addr = ref.get("decimalroundingmethod")) != null) {
      ds.decimalRoundingMethod = ((String)addr.getContent());
    }

    if ((addr = ref.get("stringtruncationmethod")) != null) {
      ds.stringTruncationMethod = ((String)addr.getContent());
    }

    if ((addr = ref.get("binarytruncationmethod")) != null) {
      ds.binaryTruncationMethod = ((String)addr.getContent());
    }

    if ((addr = ref.get("timeliteraldefaulttimezone")) != null)
      ds.timeLiteralDefaultTimezone = ((String)addr.getContent());
  }
}
