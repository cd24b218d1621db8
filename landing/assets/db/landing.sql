-- Schema of the landing app's database (DBHelper.init(R.string.database_version, "landing", ...)).
-- Tables and columns as the DAOs in com/velvotro/landing/db read and write them.
CREATE TABLE website_config (region_id TEXT, region_name TEXT, mp_url TEXT, open_url TEXT, weixin_server_url TEXT, weixin_url TEXT);
CREATE TABLE login_user (region_id TEXT, union_id TEXT, nice_name TEXT, head_url TEXT, phone TEXT, password TEXT, sex INTEGER, auto_login INTEGER, login_mode INTEGER);
CREATE TABLE clazz (owner_id INTEGER, class_id INTEGER, pid INTEGER, user_type INTEGER, class_name TEXT, class_code TEXT, class_logo TEXT, class_qr TEXT, class_qr_url TEXT, school_name TEXT, display_order INTEGER, manager_id INTEGER, manager_pid INTEGER, creator_id INTEGER);
CREATE TABLE clazz_member (class_id INTEGER, pid INTEGER, user_type INTEGER, name TEXT, icon TEXT, pin_yin TEXT, subject TEXT, num INTEGER, spid INTEGER, relation INTEGER, uid INTEGER, phone TEXT);
CREATE TABLE clazz_share (share_id INTEGER, class_id INTEGER, owner_id INTEGER, user_type INTEGER, p_id INTEGER, id INTEGER, tab_type INTEGER, share_type INTEGER, from_id INTEGER, from_name TEXT, from_icon TEXT, from_role TEXT, creation_time INTEGER, allow_comment INTEGER, comment_num INTEGER, is_sign INTEGER, content TEXT, is_zan INTEGER, pic_size TEXT, picture TEXT, title TEXT, unread INTEGER, voice_second INTEGER, voice TEXT, zan_num INTEGER, msg_state INTEGER, exam_num INTEGER, exam_time INTEGER, student_names TEXT, expression_type INTEGER, score TEXT);
CREATE TABLE ld_subject (id TEXT, name TEXT);
CREATE TABLE sys_region (id TEXT, name TEXT, pin_yin TEXT, type INTEGER);
CREATE TABLE msg_session (owner_id INTEGER, user_type INTEGER, session_id INTEGER, session_type INTEGER, msg_type INTEGER, icon TEXT, title TEXT, content TEXT, modify_time TEXT, top_time INTEGER, unread_state INTEGER, unread_num INTEGER);
CREATE TABLE content_msg (owner_id TEXT, user_type INTEGER, msg_id TEXT, external_msg_id TEXT, send_obj_id TEXT, send_obj_type INTEGER, send_name TEXT, send_time INTEGER, audit_type INTEGER, audit_status INTEGER, ext_json TEXT);
CREATE TABLE content_msg_tag (msg_id TEXT, tag_code TEXT);
CREATE TABLE content_channel (owner_id TEXT, user_type INTEGER, channel_id INTEGER, channel_name TEXT, display_order INTEGER);
CREATE TABLE content_channel_tag (owner_id TEXT, user_type INTEGER, channel_id INTEGER, tag_code TEXT);
CREATE TABLE content_tag (owner_id TEXT, user_type INTEGER, tag_code TEXT, tag_value TEXT);
-- The app's servers, by region (the default region is 000000): the stub server on this machine,
-- mp and open HTTP APIs under /landing/, the message socket as host:port.
INSERT INTO website_config (region_id, region_name, mp_url, open_url, weixin_server_url, weixin_url) VALUES ('000000', '本地', 'http://127.0.0.1:18080/landing/mp', 'http://127.0.0.1:18080/landing/open', '127.0.0.1:19090', 'http://127.0.0.1:18080/landing/weixin');
