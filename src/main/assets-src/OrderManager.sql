-- Source of src/main/assets/OrderManager.db, the database that DatabaseHelper copies on
-- first start. It holds the base tables at user_version 2; DatabaseHelper.checkDbVersion()
-- adds the columns and tables of versions 3 to 35. Reads are by column index, so the
-- column order matters. Rebuild with:
--   rm -f src/main/assets/OrderManager.db
--   python3 -c "import sqlite3; sqlite3.connect('src/main/assets/OrderManager.db').executescript(open('src/main/assets-src/OrderManager.sql').read())"

CREATE TABLE Menu (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT,
  LinkedPlu TEXT
);

CREATE TABLE Plu (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT,
  DepartmentID INTEGER NOT NULL
);

CREATE TABLE Room (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT
);

CREATE TABLE TableDesk (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT,
  RoomID INTEGER NOT NULL
);

CREATE TABLE Department (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT
);

CREATE TABLE Operator (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT,
  Level INTEGER,
  Password TEXT
);

CREATE TABLE DeviceOption (
  ID INTEGER PRIMARY KEY NOT NULL,
  Description TEXT,
  OperatorID TEXT DEFAULT '*',
  Value TEXT
);

CREATE TABLE OperationSpooler (
  ID INTEGER PRIMARY KEY AUTOINCREMENT,
  OperationType INTEGER,
  SourceTableID INTEGER,
  DestinationTableID INTEGER,
  OperatorID INTEGER,
  TimeStamp VARCHAR,
  JsonData VARCHAR,
  TerminalCounter INTEGER
);

CREATE TABLE DepartmentChange (
  ID INTEGER NOT NULL PRIMARY KEY,
  Description TEXT,
  DepartmentID INTEGER NOT NULL
);

-- 0: registration key, read with substring(0,4)..(8,12): twelve blanks until one is saved
-- 1: central station address, set in the settings screen
-- 2: index of the operator last selected at login
INSERT INTO DeviceOption (ID, Description, OperatorID, Value) VALUES (0, 'REGISTRATION_KEY', '*', '            ');
INSERT INTO DeviceOption (ID, Description, OperatorID, Value) VALUES (1, 'CENTRAL_STATION_IP', '*', '127.0.0.1');
INSERT INTO DeviceOption (ID, Description, OperatorID, Value) VALUES (2, 'SELECTED_OPERATOR', '*', '0');

PRAGMA user_version = 2;
