/*
 * Holds the fixed set of anonymous PL/SQL blocks a PL/SQL gateway runs against the database, each
 * built once into a Statement with named IN and OUT binds and paired with an encoded string form.
 * The blocks follow a request through its stages. One of the INIT variants loads the request
 * headers into the OWA CGI environment and resets the htp buffer. GET_PAGE then drains the
 * generated page and reports whether a document download is pending, and DOWNLOAD_BLOB or
 * DOWNLOAD_BFILE return that document's content. SAVE_COOKIE stands apart and passes a single
 * cookie string to the database.
 */
package oracle.dbtools.apex;

import java.io.InputStream;
import java.io.Reader;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementsProvider;
import oracle.jdbc.OracleBfile;

/**
 * Fixed PL/SQL gateway calls. Each constant pairs a built Statement with its encoded text.
 */
public enum OWAStatement {
    /**
     * The block asks wpg_docload for the pending BFILE, opens it with dbms_lob.fileopen, and only
     * then assigns it to the content OUT bind declared as OracleBfile. The block does not close
     * the file. It takes no IN binds, so it reads whatever download the session's earlier page
     * call registered. Any error from wpg_docload or fileopen propagates, because the block has no
     * exception handler.
     */
    DOWNLOAD_BFILE(Statements.DOWNLOAD_BFILE_STMT),
    /**
     * Unlike the BFILE path, the content bind is passed straight as the p_blob argument of
     * wpg_docload.get_download_blob, with no local variable and no open step. It is declared as an
     * InputStream so the content is read as bytes. Like DOWNLOAD_BFILE, it has no IN binds and
     * relies on session state left by the page just generated.
     */
    DOWNLOAD_BLOB(Statements.DOWNLOAD_BLOB_STMT),
    /**
     * OWA.GET_PAGE drains the htp buffer into a 32767-byte varchar2, which spills to a temporary
     * CLOB when a line would push its byte length past 32766. With 32000 bytes held and an
     * 800-byte line next, 32800 exceeds 32766, so the CLOB is created once, the 32000 bytes are
     * appended and the buffer restarts with that line. While the buffer is still null, lengthb
     * gives null, so the line is simply concatenated. The APEX ids are read through execute
     * immediate, so the block compiles without wwv_flow, and any error there leaves both ids null.
     */
    GET_PAGE(Statements.GET_PAGE_STMT),
    /**
     * owa.init_cgi_env loads the request headers into the OWA CGI environment, then htp.init
     * empties the output buffer and htp.HTBUF_LEN is set to 63. This block returns nothing, so a
     * caller that also needs the gateway patch and version settings uses INIT_OUT or
     * INIT_OUT_DEBUG, which run these same three steps first. The String[] header binds are copied
     * into owa.vc_arr locals before the call.
     */
    INIT(Statements.INIT_STMT),
    /**
     * Built from SQL identical to INIT's and with the same three IN binds, so executing either
     * constant has the same effect. They remain two distinct enum values, each holding its own
     * separately built Statement instance.
     */
    INIT_APEX(Statements.INIT_APEX_STMT),
    /**
     * Calls save_secure_cookie in the ords_metadata schema with a single IN bind and no OUT binds.
     * Unlike the INIT blocks, it sets up no CGI environment and leaves the htp buffer untouched.
     */
    SAVE_COOKIE(Statements.SAVE_COOKIE_STMT),
    /**
     * Runs the INIT steps, then looks up the gateway settings. One dynamic query reads the
     * patching and version properties from ORDS_METADATA.USER_ORDS_PROPERTIES, and any error there
     * is swallowed with patch left null. Only when patch is still null does the block resolve
     * APEX_RELEASE with DBMS_UTILITY.NAME_RESOLVE and select patch_applied; a failure in either
     * step sets patch to N. Patch is therefore null only if patch_applied itself is null. Version
     * comes solely from the property query and stays null when that query fails or finds no
     * version.
     */
    INIT_OUT(Statements.INIT_OUT_STMT),
    /**
     * Debug variant of INIT_OUT that also reports the session id.
     */
    INIT_OUT_DEBUG(Statements.INIT_OUT_STMT_DEBUG);

    /**
     * Built once in the holder class and shared by every caller. stmt() hands back this same
     * reference each time, so any state kept inside a Statement is seen by all users of the
     * constant.
     */
    private final Statement stmt;
    /**
     * Enum constants are serialized by name alone, so neither field is ever written and the
     * transient mark makes no difference. Deserialization resolves to the existing constant, which
     * still holds its text.
     */
    private final transient String text;

    /**
     * The encoded text is computed once per constant, when the enum is initialised.
     */
    OWAStatement(Statement stmt) {
        // On the first constant's construction, reading a Statements field initialises the holder,
        // so all eight statements are built before DOWNLOAD_BFILE finishes. A failure while
        // building any of them fails initialisation of the whole enum.
        this.stmt = stmt;
        // Statement.encode runs after stmt is assigned, once per constant, eight calls in all
        // during enum initialisation. An exception from it also fails that initialisation.
        this.text = Statement.encode(stmt);
    }

    /**
     * Statement with its bind parameters declared, for execution.
     */
    public Statement stmt() {
        // Returns the shared instance without copying. The bind names to supply or read are those
        // declared in the holder: num_headers, header_names and header_values for the INIT family,
        // and text, lob, is_file, doc_info, apex_appid and apex_pageid for GET_PAGE.
        return stmt;
    }

    /**
     * Encoded form of stmt, fixed at construction.
     */
    public String text() {
        // Returns the stored string, so repeated calls do no encoding work and all return the same
        // String instance.
        return text;
    }

    /**
     * Holder for the SQL and built statements. Enum constants are created before the enum's own
     * static fields are set, so these live in a nested class that is initialised on first use from
     * the constructor calls above.
     */
    private static final class Statements {

        /**
         * Opens the BFILE before binding it out so the caller receives a handle it can read.
         */
        private static final String DOWNLOAD_BFILE_SQL =
                "declare" +
                        " l_bfile bfile;" +
                        " begin" +
                        " wpg_docload.get_download_bfile(p_bfile=>l_bfile);" +
                        " dbms_lob.fileopen(l_bfile);" +
                        " :content := l_bfile;" +
                        " end;";

        /**
         * content is an OUT bind of type OracleBfile, filled from l_bfile.
         */
        private static final Statement DOWNLOAD_BFILE_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(DOWNLOAD_BFILE_SQL)
                        .parameter("content", OracleBfile.class, ParameterAccess.OUT)
                        .build();

        // output parameter args
        // - content
        private static final String DOWNLOAD_BLOB_SQL =
                "begin" +
                        " wpg_docload.get_download_blob(p_blob=>:content);" +
                        " end;";

        /**
         * The BLOB is bound straight out as a stream. No temporary LOB is built here.
         */
        private static final Statement DOWNLOAD_BLOB_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(DOWNLOAD_BLOB_SQL)
                        .parameter("content", InputStream.class, ParameterAccess.OUT)
                        .build();

        // output parameter args
        // - text
        // - lob
        // - is_file
        // - doc_info
        // - apex_appid
        // - apex_pageid
        private static final String GET_PAGE_SQL =
                "declare\n" +
                        " nlns        number := 99999999999;\n" +
                        " l_clob      CLOB;\n" +
                        " lines       htp.htbuf_arr;\n" +
                        " l_buff      varchar2(32767);\n" +
                        " l_clob_init boolean:= false;\n" +
                        " l_file      varchar2(5);\n" +
                        " l_doc_info  varchar2(1000);\n" +
                        " l_app_id    varchar2(16) := null;\n" +
                        " l_page_id   varchar2(16) := null;\n" +
                        " l_sql       varchar2(4000);\n" +
                        "begin\n" +
                        " OWA.GET_PAGE(lines, nlns);\n" +
                        " if (nlns > 1) then\n" +
                        "  for i in 1..nlns loop\n" +
                        "   if (length(lines(i)) > 0) then\n" +
                        "    if ((lengthb(l_buff) + lengthb(lines(i)))  > 32766) then\n" +
                        "     if (NOT l_clob_init) then\n" +
                        "      dbms_lob.createtemporary(l_clob, TRUE);\n" +
                        "      dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" +
                        "      l_clob_init:=true;\n" +
                        "     end if;\n" +
                        "     dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" +
                        "     l_buff := lines(i);\n" +
                        "    else\n" +
                        "     l_buff := l_buff || lines(i);\n" +
                        "    end if;\n" +
                        "   end if;\n" +
                        "  end loop;\n" +
                        " end if;\n" +
                        " if (l_clob_init) then\n" +
                        "  dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" +
                        "  l_buff := '';\n" +
                        " end if;\n" +
                        " begin\n" +
                        "  :text := l_buff;\n" +
                        " exception when value_error then\n" +
                        "  if (not l_clob_init) then\n" +
                        "   dbms_lob.createtemporary(l_clob, true);\n" +
                        "   dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" +
                        "   l_clob_init:=true;\n" +
                        "  end if;\n" +
                        "  dbms_lob.writeappend(l_clob,length2(l_buff),l_buff);\n" +
                        " end;\n" +
                        " :lob := l_clob;\n" +

                        //is it a file download?
                        " if (wpg_docload.is_file_download) then\n" +
                        "  l_file:='TRUE';\n" +
                        "  wpg_docload.get_download_file(l_doc_info);\n" +
                        " else\n" +
                        "  l_file := 'FALSE';\n" +
                        " end if;\n" +
                        " :is_file := l_file;\n" +
                        " :doc_info := l_doc_info;\n" +
                        " -- get APEX application and page id if present (for logging)\n" +
                        " begin\n" +
                        "  l_sql := 'begin :app_id := wwv_flow.g_flow_id; :page_id := wwv_flow.g_flow_step_id; end;';\n" +
                        "  execute immediate l_sql using out l_app_id, out l_page_id;\n" +
                        " exception when others then\n" +
                        "  null;\n" +
                        " end;\n" +
                        " :apex_appid := l_app_id;\n" +
                        " :apex_pageid := l_page_id;\n" +
                        "end;";

        /**
         * Bind names and OUT types must match the placeholders in GET_PAGE_SQL. The page comes
         * back either as text or as lob, never both. Callers check which one is non-null. is_file
         * is the string TRUE or FALSE, and doc_info is only set when is_file is TRUE.
         */
        private static final Statement GET_PAGE_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(GET_PAGE_SQL)
                        .parameter("text", String.class, ParameterAccess.OUT)
                        .parameter("lob", Reader.class, ParameterAccess.OUT)
                        .parameter("is_file", String.class, ParameterAccess.OUT)
                        .parameter("doc_info", String.class, ParameterAccess.OUT)
                        .parameter("apex_appid", String.class, ParameterAccess.OUT)
                        .parameter("apex_pageid", String.class, ParameterAccess.OUT)
                        .build();

        // input parameter args
        // - num_headers
        // - header_names
        // - header_values
        private static final String INIT_SQL =
                "declare\n" +
                        " nm owa.vc_arr := :header_names;\n" +
                        " vl owa.vc_arr := :header_values;\n" +
                        "begin\n" +
                        " owa.init_cgi_env( :num_headers, nm, vl );\n" +
                        " htp.init;\n" +
                        " htp.HTBUF_LEN := 63;\n" +
                        "end;";
        /**
         * Same SQL text as INIT_SQL. Both set up the CGI environment from the header arrays and
         * reset the htp buffer before a page is generated.
         */
        private static final String INIT_APEX_SQL =
                "declare\n" +
                        " nm owa.vc_arr := :header_names;\n" +
                        " vl owa.vc_arr := :header_values;\n" +
                        "begin\n" +
                        " owa.init_cgi_env( :num_headers, nm, vl );\n" +
                        " htp.init;\n" +
                        " htp.HTBUF_LEN := 63;\n" +
                        "end;";

        /**
         * Use before generating a page. Header names and values are paired by index.
         */
        private static final Statement INIT_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(INIT_SQL)
                        .parameter("num_headers", Integer.class, ParameterAccess.IN)
                        .parameter("header_names", String[].class, ParameterAccess.IN)
                        .parameter("header_values", String[].class, ParameterAccess.IN)
                        .build();

        /**
         * Same parameters as INIT_STMT. num_headers is passed separately from the two arrays to
         * owa.init_cgi_env.
         */
        private static final Statement INIT_APEX_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(INIT_APEX_SQL)
                        .parameter("num_headers", Integer.class, ParameterAccess.IN)
                        .parameter("header_names", String[].class, ParameterAccess.IN)
                        .parameter("header_values", String[].class, ParameterAccess.IN)
                        .build();

        // input parameter args
        // - cookie
        private static final String SAVE_COOKIE_SQL =
                "begin ords_metadata.ords_http_write.save_secure_cookie(p_cookie => :cookie); end;";

        /**
         * Passes one cookie string to save_secure_cookie. Nothing is returned.
         */
        private static final Statement SAVE_COOKIE_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(SAVE_COOKIE_SQL)
                        .parameter("cookie", String.class, ParameterAccess.IN)
                        .build();

        // input parameter args
        // - num_headers
        // - header_names
        // - header_values
        // output parameter args
        // - patch
        // - version
        private static final String INIT_OUT_SQL =
                "DECLARE\n" +
                        "    NM         OWA.VC_ARR := :HEADER_NAMES;\n" +
                        "    VL         OWA.VC_ARR := :HEADER_VALUES;\n" +
                        "    L_PATCH    VARCHAR2(10) := null;\n" +
                        "    L_VERSION  VARCHAR2(100) := null;\n" +
                        "    SCHEMA     VARCHAR2(30);\n" +
                        "    PART1      VARCHAR2(30);\n" +
                        "    PART2      VARCHAR2(30);\n" +
                        "    DBLINK     VARCHAR2(30);\n" +
                        "    PART1_TYPE NUMBER(10);\n" +
                        "    OBJECT_NUM NUMBER(10);\n" +
                        "BEGIN\n" +
                        "    OWA.INIT_CGI_ENV(:NUM_HEADERS, NM, VL);\n" +
                        "    HTP.INIT;\n" +
                        "    HTP.HTBUF_LEN := 63;\n" +
                        " \n" +
                        "  --CHECK THE SCHEMA OVERRIDE FOR PL/SQL GATEWAY APPLICATION DETAILS\n" +
                        "  DECLARE\n" +
                        "    GATEWAY_DETAILS VARCHAR2(2000) := q'[ SELECT    \n" +
                        "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.patching') as patchingValue, \n" +
                        "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.version') as versionValue \n" +
                        "                                    FROM dual]';\n" +
                        "  BEGIN\n" +
                        "    BEGIN\n" +
                        "       EXECUTE IMMEDIATE GATEWAY_DETAILS INTO L_PATCH, L_VERSION;\n" +
                        "    EXCEPTION\n" +
                        "       WHEN OTHERS THEN\n" +
                        "           -- ignore exception and leave l_patch as null so fallback is executed\n" +
                        "           NULL;\n" +
                        "    END;\n" +
                        " \n" +
                        "    IF L_PATCH IS NULL THEN\n" +
                        "    -- L_PATCH  IS NULL, EITHER AN OLDER VERSION OF APEX IS PRESENT OR APEX IS NOT INSTALLED\n" +
                        "    -- CHECK IF APEX PRESENT\n" +
                        "      DECLARE\n" +
                        "        L_SQL VARCHAR2(200) := 'select patch_applied from apex_release';\n" +
                        "      BEGIN\n" +
                        "        DBMS_UTILITY.NAME_RESOLVE('APEX_RELEASE', 0, SCHEMA, PART1, PART2, DBLINK, PART1_TYPE, OBJECT_NUM);\n" +
                        "        EXECUTE IMMEDIATE L_SQL INTO L_PATCH;\n" +
                        "      EXCEPTION\n" +
                        "        WHEN OTHERS THEN\n" +
                        "        -- Could not access apex_release. Default l_patch to 'N' so it's still served \n" +
                        "          L_PATCH :='N';\n" +
                        "      END;\n" +
                        "    END IF;\n" +
                        "  END;\n" +
                        "    :PATCH := L_PATCH;\n" +
                        "    :VERSION :=L_VERSION; \n" +
                        "END;";
        /**
         * Differs from INIT_OUT_SQL only in the extra sid output bind.
         */
        private static final String INIT_OUT_SQL_DEBUG =
                "DECLARE\n" +
                        "    NM         OWA.VC_ARR := :HEADER_NAMES;\n" +
                        "    VL         OWA.VC_ARR := :HEADER_VALUES;\n" +
                        "    L_PATCH    VARCHAR2(10) := null;\n" +
                        "    L_VERSION  VARCHAR2(100) := null;\n" +
                        "    SCHEMA     VARCHAR2(30);\n" +
                        "    PART1      VARCHAR2(30);\n" +
                        "    PART2      VARCHAR2(30);\n" +
                        "    DBLINK     VARCHAR2(30);\n" +
                        "    PART1_TYPE NUMBER(10);\n" +
                        "    OBJECT_NUM NUMBER(10);\n" +
                        "BEGIN\n" +
                        "    OWA.INIT_CGI_ENV(:NUM_HEADERS, NM, VL);\n" +
                        "    HTP.INIT;\n" +
                        "    HTP.HTBUF_LEN := 63;\n" +
                        "    :sid := sys_context('USERENV','SID');\n" +
                        " \n" +
                        "  --CHECK THE SCHEMA OVERRIDE FOR PL/SQL GATEWAY APPLICATION DETAILS\n" +
                        "  DECLARE\n" +
                        "    GATEWAY_DETAILS VARCHAR2(2000) := q'[ SELECT    \n" +
                        "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.patching') as patchingValue, \n" +
                        "                                    (SELECT VALUE FROM ORDS_METADATA.USER_ORDS_PROPERTIES WHERE KEY = 'plsql.gateway.version') as versionValue \n" +
                        "                                    FROM dual]';\n" +
                        "  BEGIN\n" +
                        "    BEGIN\n" +
                        "       EXECUTE IMMEDIATE GATEWAY_DETAILS INTO L_PATCH, L_VERSION;\n" +
                        "    EXCEPTION\n" +
                        "       WHEN OTHERS THEN\n" +
                        "           -- ignore exception and leave l_patch as null so fallback is executed\n" +
                        "           NULL;\n" +
                        "    END;\n" +
                        " \n" +
                        "    IF L_PATCH IS NULL THEN\n" +
                        "    -- L_PATCH  IS NULL, EITHER AN OLDER VERSION OF APEX IS PRESENT OR APEX IS NOT INSTALLED\n" +
                        "    -- CHECK IF APEX PRESENT\n" +
                        "      DECLARE\n" +
                        "        L_SQL VARCHAR2(200) := 'select patch_applied from apex_release';\n" +
                        "      BEGIN\n" +
                        "        DBMS_UTILITY.NAME_RESOLVE('APEX_RELEASE', 0, SCHEMA, PART1, PART2, DBLINK, PART1_TYPE, OBJECT_NUM);\n" +
                        "        EXECUTE IMMEDIATE L_SQL INTO L_PATCH;\n" +
                        "      EXCEPTION\n" +
                        "        WHEN OTHERS THEN\n" +
                        "        -- Could not access apex_release. Default l_patch to 'N' so it's still served \n" +
                        "          L_PATCH :='N';\n" +
                        "      END;\n" +
                        "    END IF;\n" +
                        "  END;\n" +
                        "    :PATCH := L_PATCH;\n" +
                        "    :VERSION :=L_VERSION; \n" +
                        "END;";
        /**
         * Patch value comes from the plsql.gateway.patching property, else from
         * apex_release.patch_applied, else N. N is set when apex_release cannot be resolved or
         * read, so the request is still served.
         */
        private static final Statement INIT_OUT_STMT =
                StatementsProvider.getInstance()
                        .call()
                        .append(INIT_OUT_SQL)
                        .parameter("num_headers", Integer.class, ParameterAccess.IN)
                        .parameter("header_names", String[].class, ParameterAccess.IN)
                        .parameter("header_values", String[].class, ParameterAccess.IN)
                        .parameter("patch", String.class, ParameterAccess.OUT)
                        .parameter("version", String.class, ParameterAccess.OUT)
                        .build();
        /**
         * Same block as INIT_OUT_STMT, but it also returns the database session id (sid) from
         * sys_context so a request can be matched to its session.
         */
        private static final Statement INIT_OUT_STMT_DEBUG =
                StatementsProvider.getInstance()
                        .call()
                        .append(INIT_OUT_SQL_DEBUG)
                        .parameter("num_headers", Integer.class, ParameterAccess.IN)
                        .parameter("header_names", String[].class, ParameterAccess.IN)
                        .parameter("header_values", String[].class, ParameterAccess.IN)
                        .parameter("sid", String.class, ParameterAccess.OUT)
                        .parameter("patch", String.class, ParameterAccess.OUT)
                        .parameter("version", String.class, ParameterAccess.OUT)
                        .build();
    }
}
