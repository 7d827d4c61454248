-- Schema and reference rows for DBManager.onCreate. The script is split on ";" plus newline, so
-- every statement ends its own line with ";" and no string holds one.
CREATE TABLE sttlanguage (
    sttlanguageid INTEGER PRIMARY KEY,
    sttlanguagename TEXT,
    sttlanguageiso TEXT,
    active INTEGER DEFAULT 0
);

-- Provider 1 is the nuance recogniser and 2 the ibm one (ActionService.sendForRecognition).
CREATE TABLE sttprovider (
    sttproviderid INTEGER PRIMARY KEY,
    sttprovidername TEXT
);

CREATE TABLE audiocodec (
    audiocodecid INTEGER PRIMARY KEY,
    audiocodecname TEXT,
    bitdepth INTEGER,
    rate INTEGER
);

CREATE TABLE sttproviderlanguage (
    sttproviderid INTEGER REFERENCES sttprovider (sttproviderid),
    sttlanguageid INTEGER REFERENCES sttlanguage (sttlanguageid),
    PRIMARY KEY (sttproviderid, sttlanguageid)
);

CREATE INDEX sttproviderlanguage_x1 ON sttproviderlanguage (sttlanguageid);

CREATE TABLE sttprovideraudiocodec (
    sttproviderid INTEGER REFERENCES sttprovider (sttproviderid),
    audiocodecid INTEGER REFERENCES audiocodec (audiocodecid),
    PRIMARY KEY (sttproviderid, audiocodecid)
);

CREATE INDEX sttprovideraudiocodec_x1 ON sttprovideraudiocodec (audiocodecid);

CREATE TABLE category (
    categoryid INTEGER PRIMARY KEY,
    categoryname TEXT
);

CREATE TABLE country (
    countryid INTEGER PRIMARY KEY,
    name TEXT,
    code TEXT
);

CREATE TABLE currentsettings (
    name TEXT PRIMARY KEY,
    value TEXT
);

-- Server, provider and codec ids stay NULL until known (DBManager.insertRecord leaves out ids of
-- 0), so a NULL reads as 0.
CREATE TABLE mylerecord (
    recordid INTEGER PRIMARY KEY AUTOINCREMENT,
    mylerecordid INTEGER,
    filename TEXT,
    text TEXT,
    audiotimestamp INTEGER,
    recordtimestamp INTEGER DEFAULT 0,
    isdeleted INTEGER DEFAULT 0,
    longitude REAL,
    latitude REAL,
    altitude REAL,
    sttlanguageid INTEGER,
    sttproviderid INTEGER REFERENCES sttprovider (sttproviderid),
    audiocodecid INTEGER REFERENCES audiocodec (audiocodecid),
    categoryid INTEGER,
    lastupdatetime INTEGER DEFAULT 0,
    tapmac TEXT,
    hwversion TEXT,
    fwversion TEXT
);

CREATE INDEX mylerecord_x1 ON mylerecord (mylerecordid);

CREATE TABLE mylegroup (
    mylegroupid INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT
);

CREATE UNIQUE INDEX mylegroup_x1 ON mylegroup (name);

CREATE TABLE mylerecordgroup (
    recordid INTEGER REFERENCES mylerecord (recordid) ON DELETE CASCADE,
    mylegroupid INTEGER REFERENCES mylegroup (mylegroupid) ON DELETE CASCADE
);

CREATE INDEX mylerecordgroup_x1 ON mylerecordgroup (recordid);

CREATE INDEX mylerecordgroup_x2 ON mylerecordgroup (mylegroupid);

-- A record's associations go with it when the record row is deleted.
CREATE TABLE association (
    associationid INTEGER PRIMARY KEY AUTOINCREMENT,
    recordid INTEGER REFERENCES mylerecord (recordid) ON DELETE CASCADE,
    myletrdns TEXT,
    isdeleted INTEGER DEFAULT 0,
    lastupdatetime INTEGER DEFAULT 0
);

CREATE INDEX association_x1 ON association (recordid);

CREATE INDEX association_x2 ON association (myletrdns);

CREATE INDEX association_x3 ON association (lastupdatetime);

CREATE TABLE mylet (
    myletid INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    myletrdns TEXT,
    iconurl TEXT,
    lastupdatetime INTEGER DEFAULT 0,
    version TEXT
);

CREATE TABLE market_mylet (
    myletid INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    myletrdns TEXT,
    iconurl TEXT,
    version TEXT,
    versionid INTEGER DEFAULT 0,
    installedversionid INTEGER DEFAULT 0,
    publisher TEXT,
    category TEXT,
    isowned INTEGER DEFAULT 0
);

CREATE TABLE key_phrase (
    keyphraseid INTEGER PRIMARY KEY AUTOINCREMENT,
    myletrdns TEXT,
    keyphrase TEXT,
    languageid INTEGER,
    isdeleted INTEGER DEFAULT 0,
    lastupdatetime INTEGER DEFAULT 0
);

-- A second fix at the same time replaces the first (DBManager.saveLocation).
CREATE TABLE position_log (
    currtime INTEGER PRIMARY KEY,
    latitude REAL,
    longitude REAL,
    altitude REAL
);

-- busy: 0 ready, 1 processing, 2 waiting for the record's server id. delay 0 means none.
CREATE TABLE pending_actions (
    actionid INTEGER PRIMARY KEY AUTOINCREMENT,
    action TEXT,
    busy INTEGER DEFAULT 0,
    addedtime INTEGER DEFAULT 0,
    retrycount INTEGER DEFAULT 0,
    recordid INTEGER DEFAULT 0,
    associationid INTEGER DEFAULT 0,
    keyphraseid INTEGER DEFAULT 0,
    delay INTEGER DEFAULT 0
);

CREATE TABLE pending_transcripts (
    transcriptid INTEGER PRIMARY KEY AUTOINCREMENT,
    actionid INTEGER REFERENCES pending_actions (actionid) ON DELETE CASCADE,
    text TEXT
);

CREATE TABLE subscription_plan (
    planid TEXT PRIMARY KEY,
    amount INTEGER DEFAULT 0,
    name TEXT,
    count_transactions INTEGER DEFAULT 0
);

CREATE TABLE stripe_sources (
    cardid TEXT PRIMARY KEY,
    brand TEXT,
    last4 TEXT,
    expmonth INTEGER,
    expyear INTEGER,
    funding TEXT,
    name TEXT,
    addressline1 TEXT,
    addressline2 TEXT,
    addresscity TEXT,
    addressstate TEXT,
    addresszip TEXT,
    addresscountry TEXT
);

-- Language 3 is the one active by default (LocalStorage.getActiveLanguageId, clearDatabase).
INSERT INTO sttlanguage (sttlanguageid, sttlanguagename, sttlanguageiso, active) VALUES
    (1, 'Chinese (Mandarin)', 'zh-CN', 0),
    (2, 'French', 'fr-FR', 0),
    (3, 'English (US)', 'en-US', 1),
    (4, 'English (UK)', 'en-GB', 0),
    (5, 'German', 'de-DE', 0),
    (6, 'Italian', 'it-IT', 0),
    (7, 'Japanese', 'ja-JP', 0),
    (8, 'Portuguese (Brazil)', 'pt-BR', 0),
    (9, 'Spanish', 'es-ES', 0);

INSERT INTO sttprovider (sttproviderid, sttprovidername) VALUES
    (1, 'nuance'),
    (2, 'ibm');

-- 16-bit PCM at the phone microphone's 8 kHz (PcmAudioRecorder) and at 16 kHz.
INSERT INTO audiocodec (audiocodecid, audiocodecname, bitdepth, rate) VALUES
    (1, 'PCM 16 bit 8 kHz', 16, 8000),
    (2, 'PCM 16 bit 16 kHz', 16, 16000);

INSERT INTO sttproviderlanguage (sttproviderid, sttlanguageid)
    SELECT p.sttproviderid, l.sttlanguageid FROM sttprovider p, sttlanguage l;

INSERT INTO sttprovideraudiocodec (sttproviderid, audiocodecid)
    SELECT p.sttproviderid, a.audiocodecid FROM sttprovider p, audiocodec a;

INSERT INTO category (categoryid, categoryname) VALUES
    (1, 'Note');
