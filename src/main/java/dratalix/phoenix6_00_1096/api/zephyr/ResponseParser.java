package dratalix.phoenix6_00_1096.api.zephyr;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import dratalix.phoenix6_00_1096.api.ColumnInfo;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.zephyr.type.JsonType;
import dratalix.phoenix6_00_1096.api.zephyr.type.TypeConverter;
import dratalix.util6_00_000303.BoolUtil;

/**
 * Static methods to interpret Zephyr Rest API response.
 *
 */
public class ResponseParser {

  /**
   * Parse a JSON response to return a page worth of rows.
   *
   * @param session REST API session
   * @param state query/row state
   * @param apiResponse received response
   * @param hp HTTP response for header and entity access
   * @return number of fetched rows
   * @throws ConversionException if rows contain invalid data
   */
  public static int parsePage(final RestSession session, final PageState state, final ApiResponse apiResponse, HttpResponse hp)
      throws ConversionException {
    //trace response
    TraceLogger2 loggerApi = session.getLogger();
    // Tracing runs only at FINE, and FINER additionally asks the trace for detail.
    if (loggerApi.isLoggable(Level.FINE)) {
      loggerApi.beginEntry();
      apiResponse.trace(loggerApi, loggerApi.isLoggable(Level.FINER));
      loggerApi.log(Level.FINE, "parsePageFromJSON");
    }
    //cancel signal?
    String cancelPath = state.getPageSpec().getSpec().getPagingHasMoreParam();    
    // Cancellation only marks the state; the rows of this page are still parsed below.
    if (cancelPath != null && BoolUtil.isTrue(StringUtils.textOf(
        StringUtils.findPath(apiResponse.getJson(), cancelPath), null))) {
      state.cancel();
    }
    //extract next page token
    String nextPath = state.getPageSpec().getSpec().getPagingNextParam();    
    // Overwritten on every page. A response without the field yields a null token, clearing any
    // earlier one.
    if (nextPath != null) {      
      String token = StringUtils.textOf(
        StringUtils.findPath(apiResponse.getJson(), nextPath), null);
      state.getPageSpec().setNextToken(token);
    }
    
    // The stack holds the nodes from the document root to the current row, and column paths
    // resolve against it.
    final Stack<JsonNode> post = new Stack<JsonNode>();
    post.push(apiResponse.getJson());
    return collectJsonRows(post, state.getPageSpec().getRootValue(),
                           state.getRows(), state.getPageSpec(), state.getRowSource(),
                           session, hp, 0);
  }//method

  
  /**
   * Parse a CSV response to return a page worth of rows.
   *
   * @param session REST API session
   * @param state query/row state
   * @param apiResponse received response
   * @return number of fetched rows
   * @throws ConversionException if rows contain invalid data
   */
  public static int parseCsvRows(RestSession session, PageState state, ApiResponse apiResponse)
      throws ConversionException {

    // One pushback character is shared across all record reads, because a CR line end reads one
    // character past the record.
    final int[] chop = new int[]{-1};
    boolean headerPresent = state.getPageSpec().getSpec().isCsvHeaders();
    String[] header = null;
    final Reader in;
    try {
      in = new InputStreamReader(apiResponse.getContent(), StringUtils.CHARSET);
      // With a header, labels come from the first record. Otherwise the configured field names are
      // the labels and each column is matched by its path.
      if (headerPresent) {
        header = readCsvRecord(in, chop);
      } else {
        header = StringUtils.split(state.getPageSpec().getSpec().getFieldList(), ',');
      }
    } catch (IOException iox) {
      session.recordFailure(state.getCursor().toString(), iox, apiResponse.getDuration());
      throw session.getExceptionFactory()
          .wrap(iox, "I/O Error in mapping CSV/REST labels",
             "[mode=CSV][row=header][uri=" + state.getCursor() + ']', false);
    }
    
    //build mapping from selected column to CSV field index
    final int[] index = new int[state.getPageSpec().getMappedCount()];
    Arrays.fill(index, -1);
    for (int col = 0; col < state.getPageSpec().getMappedCount(); col++) {
      ZephyrColumn zc = (ZephyrColumn) state.getPageSpec().getColumns()[col].getDefinition();
      String csvLabel;
      if (headerPresent) {
        csvLabel = zc.getExportName();
        // Fallback order for the header label: CSV label, then label, then name.
        if (csvLabel == null) {
          csvLabel = zc.getLabel();
        }
        if (csvLabel == null) {
          csvLabel = zc.getName();
        }
      } else {
        csvLabel = zc.getSourcePath();
      }
      // There is no break, so with duplicate header labels the last match wins. Unmatched columns
      // keep -1 and stay null in every row.
      for (int hi = 0; hi < header.length; hi++) {
        if (header[hi].equals(csvLabel)) {
          index[col] = hi;
        }
      }
    }//for columns

    long row = 1;
    while (true) {
      final String[] parts;
      try {
        parts = readCsvRecord(in, chop);
      } catch (IOException iox) {
        session.recordFailure(state.getCursor().toString(), iox, apiResponse.getDuration());
        throw session.getExceptionFactory()
            .wrap(iox, "I/O Error in mapping CSV/REST relative row " + row,
               "[mode=CSV][row=" + row + "][uri=" + state.getCursor() + ']', false);
      }
      // Only an empty record means end of input. A blank line yields one empty field and becomes a
      // row.
      if (parts.length == 0) {
        break;
      }
      final String[] _parts = new String[state.getPageSpec().getMappedCount()];
      for (int col = 0; col < state.getPageSpec().getMappedCount(); col++) {
        if (index[col] != -1 && index[col] < parts.length) {
          // A record with fewer fields than a mapped index leaves that column null.
          _parts[col] = parts[index[col]];
        }
      }//for output columns
      state.getRows().add(_parts);
      row++;
    }
    
    return state.getRows().size();

  }
  
  /**
   * Read one CSV record, unwrapping and processing quoting as needed.
   * 
   * @param in character provider
   * @param chop one character pushback, can be -1
   * @return fields of the record, empty at end of input
   * @throws IOException on read failure
   */
  static String[] readCsvRecord(final Reader in, final int[] chop) throws IOException {
    ArrayList<String> result = new ArrayList<String>();
    // false means outside quotes and true means inside. null ends the record and the loop.
    Boolean quoting = Boolean.valueOf(false);//null when record is complete
    StringBuilder data = new StringBuilder();
    while (quoting != null) {
      // A pushed-back character is consumed before reading more. A stored -1 means none.
      final int out = chop[0] == -1 ? in.read() : chop[0];
      chop[0] = -1;
      switch (out) {
      case -1:
        // At end of input a trailing field is kept only if non-empty, so "a," yields ["a"] and
        // empty input yields no fields.
        if (data.length() > 0) {
          result.add(data.toString());
        }
        quoting = null;//exit loops        
        break;
      case 34: //"
        // Quote characters are never copied, so "a""b" reads as ab.
        quoting = (!quoting);
        break;
      case 13: //CR
        if (quoting) {
          data.append('\r');
        } else {
          // A bare CR also ends a record. A non-LF character read after it is kept for the next
          // call.
          int lf13 = in.read();
          if (lf13 != 10) {//CR without LF allowed
            chop[0] = lf13;
          }//if pushback
          result.add(data.toString());
          quoting = null;//exit loop
        }//if field end
        break;
      case 10://LF
        if (quoting) {
          data.append('\n');
        } else {
          result.add(data.toString());
          quoting = null;//exit loop
        }//if field end
        break;
      case 44://, 
        if (quoting) {
          data.append(',');
        } else {
          result.add(data.toString());
          data.setLength(0);
        }//if field end
        break;
      default:
        data.append((char) out);
        break;
      }//switch
    }//while data
    return result.toArray(new String[0]);
  }//method
  
  /**
   * Collect rows from a "project" embedding objects into the one output object.
   *
   * @param post current hierarchy table
   * @param filter spec of targeted JSON node
   * @param page target for rows
   * @param _paging collection meta-data
   * @param rs row source for window bounds
   * @param session REST API session
   * @param response HTTP response for header and entity access
   * @param post_depth current nesting depth
   * @return number of added rows
   * @throws ConversionException on invalid input data
   */
  private static int collectJsonRows(final Stack<JsonNode> post,
                                     final String filter,
                                     final ArrayList<String[]> page,
                                     final PagedQuery _paging,
                                     final QueryTask rs,
                                     final RestSession session,
                                     final HttpResponse response,
                                     final int post_depth)
      throws ConversionException {
    int rowsForPage = 0;    
    JsonNode jsonp = post.peek();
    final boolean _placeholder;
    // Filter form: "." is the current node, "key" selects a child, and "key/rest" descends into
    // key and applies rest to it or to each of its elements.
    final int keyl = filter.indexOf('/');
    if (keyl == -1) {
      if (filter.equals(".")) {
        _placeholder = false;
      } else {
        // A missing key yields no rows and leaves the stack as it was.
        jsonp = jsonp.get(filter);
        if (jsonp == null) {
          return 0;
        }
        // The pushed child is popped at the end, and loops overwrite this top slot rather than
        // pushing.
        _placeholder = true;
        post.push(jsonp);
      }      
      if (jsonp == null || jsonp instanceof NullNode) {//empty "relationship"
        //done already
      } else if (jsonp.isArray()) {
        // The whole array size is counted although only the window is converted: 50 elements with
        // window 10 to 20 add 10 rows but count 50.
        rowsForPage += jsonp.size();
        rs.beginLevel(post_depth + 1);
        for (int iz = rs.getStart(), e = Math.min(rowsForPage, rs.getEnd());
            iz < e; iz++) {//collection as "relationship"
          if (_placeholder) {
            // Overwriting keeps one stack level per filter segment.
            post.set(post.size() - 1, jsonp.get(iz));//replace last element
          } else {
            post.push(jsonp.get(iz));//extra level of post
          }//if placeholder for more post stages
          addJsonRow(post, page, _paging, session, response);
          if (!_placeholder) {
            post.pop();
          }
        }//for
        rs.endLevel();
      } else {//single object as "relationship"        
        // A single object is converted as exactly one row.
        addJsonRow(post, page, _paging, session, response);
        rowsForPage++;
      }
    } else {//filter with grouping
      jsonp = jsonp.get(filter.substring(0, keyl));
      if (jsonp == null) {
        return 0;
      }
      post.push(jsonp);
      _placeholder = true;
      final String iterate_spec = filter.substring(keyl + 1);
      if (jsonp.isArray()) {
        // Every group element is visited. Windowing applies only at the deeper level, one nesting
        // depth down.
        for (int iz = 0; iz < jsonp.size(); iz++) {
          if (_placeholder) {
            post.set(post.size() - 1, jsonp.get(iz));
          } else {
            post.push(jsonp.get(iz));
          }//if placeholder for more post stages
          rs.beginLevel(post_depth + 1);
          rowsForPage += collectJsonRows(post, iterate_spec, page, _paging, rs,
                                         session, response, post_depth + 1);//recurse
          if (!_placeholder) {
            post.pop();
          }
        }//for
      } else {
        // A non-array group descends without raising the nesting depth.
        rowsForPage += collectJsonRows(post, iterate_spec, page, _paging, rs,
                                       session, response, post_depth);//recurse                
      }
    }//if project/filter

    // Pop so the stack matches its state on entry.
    if (_placeholder) {
      post.pop();
    }

    return rowsForPage;
  }//method

  /**
   * Convert a JSON sub-tree into a single row.
   *
   * @param post hierarchy
   * @param rows added page data
   * @param _paging query metadata
   * @param session REST API session
   * @param response HTTP response for header and entity access
   */
  static void addJsonRow(final Stack<JsonNode> post,
                         final ArrayList<String[]> rows,
                         final PagedQuery _paging,
                         final RestSession session,
                         final HttpResponse response)
      throws ConversionException {
    final Map _binds = session.getBinds();
    final JsonNode jp = post.peek();
    final int part_count = _paging.getMappedCount();
    final Map<ColumnMetadata, Object> _values = _paging.getValues();
    final String[] _parts = new String[part_count];
    // Only array rows advance this, and only for columns that reach the array branch. Static,
    // header and required columns consume no element.
    int consume_offset = 0;//optimize same-order arrays

    for (int i = 0; i < part_count; i++) {
      final ColumnMetadata cr = _paging.getColumns()[i];
      final ZephyrColumn zc = (ZephyrColumn) cr.getDefinition();
      // "?" in a path stands for the column index, e.g. "items/?" for column 3 becomes "items/3".
      final String jpath = zc.getSourcePath().replace("?", i + "");
      final JsonNode jn;
      // A configured value for the column wins over the session binds. With neither present, the
      // part stays null.
      if (zc.isStatic()) {
        //static is either a bind parameter or configured
        if (_values.containsKey(cr)) {
          _parts[i] = (String) zc.getZephyrType().toText(_values.get(cr), (ColumnInfo) zc, (RestSession) session);
        } else if (_binds != null) {
          String key = zc.getParameterName();
          _parts[i] = (String) _binds.get(key);
        }
        continue;
      } else if (zc.isHeader()) {//HTTP header top-level
        // The first header whose name equals the column path is used. If absent, the part is null.
        final Header hv = response.getFirstHeader(zc.getSourcePath());
        _parts[i] = hv == null ? null : hv.getValue();
        continue;
      } else if (zc.isRequired()) {//root to 'own item'
        // The whole row node is the value, or null when the response has no entity.
        _parts[i] = response.getEntity() == null ? null
            : (jp.isContainerNode() ? jp.toString() : jp.asText());
        continue;
      } else if (_paging.getColumnIndex(i) == -1) {
        jn = null;
      } else if (jp.isArray()) {//iterate in parallel to parseable columns           
        jn = jp.get(consume_offset++);          
      } else {//found selection path for this row
        jn = StringUtils.resolvePath(post, jpath);
      }
      if (jn == null || jn instanceof NullNode) {
        _parts[i] = null;
      } else if (zc.getColumnType().isArray()) {//scalar array?
        // Element text is joined unescaped, so an element containing a comma cannot be told apart.
        _parts[i] = joinArray((ArrayNode) jn);
      } else if (zc.getColumnType().hasHFlag()) {//complex type as storage format of value
        // Values are written in JSON form, so strings keep their quotes: {"a":"x","b":1} gives
        // a="x",b=1.
        _parts[i] = joinFields(jn);
      } else if (zc.getColumnType().getBaseType() == 
          JsonType.INSTANCE) {
        // The JSON literal is kept, so true stays true but a string node keeps its quotes.
        _parts[i] = jn.toString();
      } else if (jn instanceof DoubleNode) {
        final DoubleNode dec = ((DoubleNode) jn);
        _parts[i] = dec.decimalValue().toString();
      } else if(null != jn) {//normal case
        _parts[i] = jn.asText();
      }      
    }//for source columns
    
    rows.add(_parts);
  }//method

  /**
   * Join the elements of an array as comma separated text.
   *
   * @param jn source array node
   * @return plain text column value
   */
  static private String joinArray(final ArrayNode jn) {
    final StringBuilder sba = new StringBuilder();
    for (int it = 0; it < jn.size(); it++) {
      if (it > 0) {
        sba.append(',');
      }
      sba.append(jn.get(it).asText());
    }
    return sba.toString();
  }//method

  /**
   * Join the fields of a complex structure as comma separated name=value text.
   *
   * @param jn source object node
   * @return plain text column value
   */
  static private String joinFields(final JsonNode jn) {
    final StringBuilder sba = new StringBuilder();
    final Iterator<Map.Entry<String, JsonNode>> mit = jn.fields();
    while (mit.hasNext()) {
      final Map.Entry<String, JsonNode> cell = mit.next();
      if (sba.length() > 0) {
        sba.append(',');
      }
      sba.append(cell.getKey()).append('=').append(cell.getValue());
    }
    return sba.toString();
  }//method

  /**
   * Fill JSON root with client-side data.
   * 
   * @param row JSON node
   * @param session REST API session
   * @param cols columns to write
   * @param partCount number of parts
   * @param _values values per column
   * @param action request type
   * @return true if a nested column was skipped
   * @throws ConversionException on invalid values
   */
  static boolean writeJsonBody(final ObjectNode row, final RestSession session,
      final ColumnMetadata[] cols, final int partCount, final Object[] _values, 
      final RequestType action)
      throws ConversionException {
    boolean nesting = false;
    for (int i = 0; i < cols.length; i++) {
      final ZephyrColumn col = (ZephyrColumn) cols[i].getDefinition();
      // Static, generated and header columns are never sent, nor columns the action does not
      // allow.
      if (col.isStatic() || col.isGenerated() || col.isHeader()) {
        continue;
      } else if (action == RequestType.INSERT && !col.isCreateable()) {
        continue;
      } else if (action == RequestType.UPDATE && !col.isUpdateable()) {
        continue;
      } else if (col.getColumnType().hasGFlag()) {
        nesting = true;
        continue;
      }
      final Object value = _values[i];
      ObjectNode data = row;
      //accumulate nesting
      String uri = col.getSourcePath();
      // A path "a/b/c" creates or reuses objects a and b and writes c. An existing non-object at a
      // or b throws ClassCastException.
      int chop = uri.indexOf('/');
      while (chop > -1) {
        String tag = uri.substring(0, chop);
        uri = uri.substring(chop + 1);
        chop = uri.indexOf('/');
        ObjectNode branch = (ObjectNode) data.get(tag);
        if (branch == null) {
          branch = data.putObject(tag);
        }
        data = branch;
      }
      // A missing mandatory value is an error. On insert a null is omitted. Otherwise an explicit
      // JSON null is written so the field is overwritten.
      if (value == null) {
        if (col.isMandatory()) {
          throw session.getErrorFactory().mandatoryValueMissing(null, col.getName());
        } else if (action != RequestType.INSERT) {
          data.set(uri, (JsonNode)null); 
        } //avoid storing null but ensure it exists for overwrite
      } else {
        final TypeConverter cnv = col.getZephyrType();
        // The listed type codes are written as JSON numbers or booleans, and any other code as
        // text.
        switch (col.getDataType().getTypeCode()) {
        case -6:
        case 4:
        case 5:
          data.put(uri, cnv.toInt(value, col, session));
          break;
        case 3:
          data.put(uri, cnv.toDecimal(value, col, session));
          break;
        case 8:
          data.put(uri, cnv.toDouble(value, col, session));
          break;
        case 16:
          data.put(uri, cnv.toBoolean(value, col, session));
          break;
        case 25:
          data.put(uri, cnv.toLong(value, col, session));
          break;
        default:
          data.put(uri, (String) cnv.toText(value, col, session));
          break;
        }
      }
    }//for columns
    return nesting;
  }//method
  
  static HttpEntity buildMultipartBody(RestSession session,
      final ColumnMetadata[] cols, final int partCount,
      final Object[] _values,
      final RequestType action) throws ConversionException {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    for (int i = 0; i < cols.length; i++) {
      final ZephyrColumn col = (ZephyrColumn) cols[i].getDefinition();
      // Same skip rules as writeJsonBody, except that nested columns are included here.
      if (col.isStatic() || col.isGenerated() || col.isHeader()) {
        continue;
      } else if (action == RequestType.INSERT && !col.isCreateable()) {
        continue;
      } else if (action == RequestType.UPDATE && !col.isUpdateable()) {
        continue;
      }
      final Object value = _values[i];
      TypeConverter cnv = col.getZephyrType();
      String field = col.getName();
      // The first letter is upper-cased and the rest lower-cased, e.g. "userName" becomes
      // "Username". An empty name throws.
      field = field.substring(0,1).toUpperCase() + field.substring(1).toLowerCase();
      // Unlike the JSON body, null values are not skipped here; each value goes through toText.
      builder.addTextBody(field, (String)cnv.toText(value, col, session));
    }//for columns
    return builder.build();
  }

}//class
