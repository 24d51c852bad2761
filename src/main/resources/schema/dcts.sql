-- The DCTS database (DCTSDataSourceJNDIName): the one table of it that the code reads. The values
-- are bound trimmed, a blank part as one space, so the text columns are VARCHAR2.
-- Written for H2 in MODE=Oracle, run by the URL option INIT=RUNSCRIPT FROM
-- 'classpath:schema/dcts.sql' on each connection, so it is idempotent.

CREATE TABLE IF NOT EXISTS ENT_FILE (
    SERVICE_REF VARCHAR2(255), REMOTE_SERVICE_REF VARCHAR2(255), SENDER_ILOG_NO NUMBER(19),
    SENDER_ROUTING_ADDR VARCHAR2(255), SENDER_QUALIFIER VARCHAR2(255),
    RECIP_ROUTING_ADDR VARCHAR2(255), RECIP_QUALIFIER VARCHAR2(255), RECIP_USER_NO NUMBER(19),
    APRF VARCHAR2(255), SNRF VARCHAR2(255), EXTRACTED_DATE DATE);
