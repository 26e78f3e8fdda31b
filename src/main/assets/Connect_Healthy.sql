-- Schema of assets/Connect_Healthy.sqlite, the database DatabaseHandler copies on first use.
-- A table per stored model class: named after the class, columns from its getPojoFields(), key from
-- its getPrimaryKey() (the key makes the insert-then-update upsert of XtrSQLWrapper work); encrypted
-- fields of @XtrClassSecurity classes are TEXT. Added to these are the tables and columns the code's
-- own SQL uses (Reminder.data_access_id, PatientLabtestReport.patient_labtest_report_id, Notification,
-- SavedLocation, VisitHistory, TableInfo, account_services, service_feature ...).
-- Rows: only the help texts DatabaseHandler.insertHelpSystemRecords writes; everything else comes
-- from the first sync or from use.
-- Rebuild (from src/main):
--   rm -f assets/Connect_Healthy.sqlite && python3 -c "import sqlite3; d = sqlite3.connect('assets/Connect_Healthy.sqlite'); d.executescript(open('assets/Connect_Healthy.sql').read()); d.commit()"

PRAGMA page_size = 1024;
PRAGMA user_version = 1;

CREATE TABLE android_metadata (
  locale TEXT DEFAULT 'en_US'
);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE Account (
  account_id INTEGER PRIMARY KEY,
  code TEXT,
  account_name TEXT,
  account_care_type_id INTEGER,
  enterprise_id INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE account_services (
  account_service_id INTEGER PRIMARY KEY,
  service_id INTEGER,
  code TEXT
);
CREATE TABLE AccountConfiguration (
  account_configuration_id TEXT PRIMARY KEY,
  value TEXT,
  ac_configuration_id TEXT,
  code TEXT,
  isDeleted TEXT,
  last_timestamp TEXT,
  account_id TEXT,
  enterprise_id TEXT
);
CREATE TABLE AccountContact (
  account_contact_id TEXT PRIMARY KEY,
  account_id TEXT,
  location_id TEXT,
  contact TEXT,
  telecom_use_code_id INTEGER,
  telecom_equipment_type_id INTEGER,
  isPrimary TEXT,
  isDeleted TEXT,
  last_timestamp TEXT
);
CREATE TABLE AccountServiceContact (
  account_service_contact_id TEXT PRIMARY KEY,
  contact TEXT,
  telecom_use_code_id TEXT,
  telecom_equipment_type_id TEXT,
  isPrimary INTEGER,
  account_service_id TEXT,
  isDeleted TEXT,
  last_timestamp TEXT
);
CREATE TABLE AccountServiceDoctor (
  account_service_doctor_id INTEGER PRIMARY KEY,
  account_service_id INTEGER,
  doctor_id INTEGER,
  isDeleted INTEGER
);
CREATE TABLE AccountServices (
  account_service_id TEXT PRIMARY KEY,
  service_id TEXT,
  service_name TEXT,
  service_type_id TEXT,
  description TEXT,
  notes TEXT,
  url TEXT,
  location_id TEXT,
  qos_type_id TEXT,
  last_timestamp TEXT,
  sequence_number TEXT,
  is_deleted TEXT,
  code TEXT
);
CREATE TABLE AccountUser (
  userId INTEGER PRIMARY KEY,
  photoSize INTEGER,
  accountId INTEGER,
  personId INTEGER,
  userName TEXT,
  dateCreated TEXT,
  accountEndDate TEXT,
  genderId INTEGER,
  personalEmail TEXT,
  fname TEXT,
  lname TEXT,
  isExpire INTEGER,
  isNewDevice INTEGER,
  isActive INTEGER,
  isErxEnable INTEGER,
  isBirthDateApproximate INTEGER
);
CREATE TABLE AppointmentDetail (
  encounterId INTEGER PRIMARY KEY,
  userId INTEGER,
  locationId INTEGER,
  patientId INTEGER,
  patientName TEXT,
  appointmentDate TEXT,
  lastTimestamp TEXT
);
CREATE TABLE CareTeam (
  personCareTeamId INTEGER PRIMARY KEY,
  hasPhoto INTEGER,
  fname TEXT,
  lname TEXT,
  doctorId TEXT,
  genderId TEXT,
  doctorSpecializationId TEXT,
  doctorPersonId TEXT,
  isFromSelsadex INTEGER,
  personUserId INTEGER,
  userId TEXT,
  doctorSpecialization TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT,
  latitude REAL,
  longitude REAL,
  locationType TEXT,
  location_id INTEGER,
  area TEXT,
  city TEXT,
  location_name TEXT,
  state TEXT,
  country TEXT,
  zipcode TEXT,
  cellphone TEXT,
  email TEXT,
  visitTypeId TEXT
);
CREATE TABLE Country (
  country_id INTEGER PRIMARY KEY,
  country TEXT,
  country_code TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Department (
  department_id INTEGER PRIMARY KEY,
  name TEXT,
  is_deleted TEXT,
  last_timestamp TEXT
);
CREATE TABLE Doctor (
  doctorId TEXT PRIMARY KEY,
  fname TEXT,
  lname TEXT,
  specializationId TEXT,
  userId TEXT,
  prefixId TEXT,
  degree TEXT,
  cellphone TEXT,
  workphone TEXT,
  email TEXT,
  isDeleted TEXT,
  isDemo TEXT,
  lastTimestamp TEXT,
  account_id INTEGER,
  genderId INTEGER,
  latitude REAL,
  longitude REAL,
  area TEXT,
  city TEXT,
  location_name TEXT,
  state TEXT,
  country TEXT,
  zipcode TEXT,
  location_id INTEGER,
  accountName TEXT,
  profileImage BLOB
);
CREATE TABLE DoctorAppointment (
  userId INTEGER,
  scheduleId INTEGER PRIMARY KEY,
  scheduleTypeId INTEGER,
  fromDate TEXT,
  scheduleStatusTypeId INTEGER,
  fname TEXT,
  lname TEXT,
  email TEXT,
  genderId INTEGER,
  maritalStatusId INTEGER,
  meetingId TEXT,
  zoomToken TEXT,
  zoomUserId TEXT,
  checkedInTime TEXT,
  patientBalanceAmt TEXT,
  dateOfBirth TEXT,
  cellPhoneNo TEXT,
  isDemo INTEGER,
  Mrn TEXT,
  locationId INTEGER,
  hasPhoto INTEGER,
  chiefComplaint TEXT,
  patientId INTEGER,
  personId INTEGER,
  roomId INTEGER,
  encounterId INTEGER,
  encounterStatusId INTEGER,
  encounterTypeId INTEGER,
  encounterTypeCode TEXT,
  visitTypeId INTEGER,
  latestTimeStamp TEXT,
  isCancelled INTEGER,
  duration INTEGER,
  fromTime TEXT,
  toTime TEXT
);
CREATE TABLE DoctorFeeSheet (
  doctor_fee_sheet_id INTEGER PRIMARY KEY,
  doctorId TEXT,
  fee TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE DoctorLocation (
  locationId INTEGER PRIMARY KEY,
  locationName TEXT,
  fromTime TEXT,
  toTime TEXT,
  locationTypeCode TEXT,
  lastTimestamp TEXT,
  isDeleted INTEGER,
  userId INTEGER
);
CREATE TABLE DoctorLocationWorkingHours (
  userLocationWorkingHourId INTEGER PRIMARY KEY,
  locationId INTEGER,
  weekday INTEGER,
  fromTime TEXT,
  toTime TEXT,
  lastTimestamp TEXT,
  isDeleted INTEGER,
  userId INTEGER
);
CREATE TABLE DoctorRoom (
  roomId INTEGER PRIMARY KEY,
  userId INTEGER,
  locationId INTEGER,
  roomName TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE DoctorSpecialization (
  specializationId TEXT PRIMARY KEY,
  specialization TEXT,
  isDeleted INTEGER,
  code TEXT,
  canShow INTEGER,
  organ TEXT,
  lastTimestamp TEXT
);
CREATE TABLE DoctorTask (
  taskId INTEGER PRIMARY KEY,
  isReminderEnabled INTEGER,
  userId INTEGER,
  assignedTo INTEGER,
  taskName TEXT,
  dueDate TEXT,
  isCompleted INTEGER,
  groupId TEXT,
  updatedByAccountUserId INTEGER,
  createdByAccountUserId INTEGER,
  date TEXT,
  assignedToFname TEXT,
  assignedToLname TEXT,
  taskDesc TEXT,
  lastTimestamp TEXT,
  isDeleted INTEGER,
  remindMe INTEGER,
  assignedByFname TEXT,
  assignedByLname TEXT
);
CREATE TABLE Enterprise (
  enterprise_id INTEGER PRIMARY KEY,
  enterprise_code TEXT
);
CREATE TABLE FacebookFeed (
  feed_id TEXT PRIMARY KEY,
  message TEXT,
  picture_url TEXT,
  createdTime TEXT,
  imageByte BLOB,
  status INTEGER
);
CREATE TABLE Feedback (
  question_id TEXT PRIMARY KEY,
  mlov_id TEXT,
  scoreText TEXT,
  answer_mode_id INTEGER
);
CREATE TABLE Groups (
  group_id INTEGER PRIMARY KEY,
  group_name TEXT,
  group_sequence_no INTEGER,
  is_deleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE HealthPackageInstructions (
  serviceFeatureNotesId INTEGER PRIMARY KEY,
  serviceFeatureId INTEGER,
  keyfeature TEXT,
  notes TEXT,
  isDeleted INTEGER
);
CREATE TABLE HealthPackages (
  testPackageId INTEGER PRIMARY KEY,
  packageName TEXT,
  code TEXT,
  fromAge INTEGER,
  toAge INTEGER,
  price REAL,
  description TEXT,
  cityId INTEGER,
  testCount INTEGER
);
CREATE TABLE HealthPackageTestDetails (
  serviceFeatureId INTEGER PRIMARY KEY,
  serviceId INTEGER,
  keyfeature TEXT,
  parentServiceFeatureId INTEGER,
  isMediaContent INTEGER,
  isDeleted INTEGER,
  sequenceNumber INTEGER
);
CREATE TABLE HelpSystem (
  id INTEGER PRIMARY KEY,
  question TEXT,
  answer TEXT,
  screenCode TEXT,
  isPlaceBottom INTEGER,
  isViewed INTEGER
);
CREATE TABLE IPDPatient (
  encounterId INTEGER PRIMARY KEY,
  fname TEXT,
  lname TEXT,
  onDate TEXT,
  encounterStatusId INTEGER,
  bedId INTEGER,
  locationId INTEGER,
  locationName TEXT,
  wardId INTEGER,
  wardName TEXT,
  dateOfBirth TEXT,
  ipdRoomId INTEGER,
  roomName TEXT,
  userId INTEGER,
  hasPhoto INTEGER,
  bedName TEXT,
  patientId INTEGER,
  genderId INTEGER,
  Mrn TEXT,
  encProgressIndicatorId INTEGER,
  encProgressIndicatorCode TEXT,
  chiefComplaint TEXT,
  encounterTypeId INTEGER,
  encounterTypeCode TEXT,
  accountId INTEGER,
  lastTimestamp TEXT,
  doctorFname TEXT,
  doctorLname TEXT,
  cellPhoneNo TEXT
);
CREATE TABLE LabOrderCity (
  cityId INTEGER PRIMARY KEY,
  cityName TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Location (
  location_id INTEGER PRIMARY KEY,
  location_name TEXT,
  street TEXT,
  area TEXT,
  account_id TEXT,
  primary_number TEXT,
  secondary_number TEXT,
  location_email TEXT,
  fax_number TEXT,
  isDeleted TEXT,
  primary_contact_type TEXT,
  secondary_contact_type TEXT,
  country TEXT,
  state TEXT,
  city TEXT,
  zipcode TEXT,
  last_timestamp TEXT,
  url TEXT,
  longitude REAL,
  latitude REAL,
  isPrimary TEXT,
  locationType TEXT,
  sequence_number TEXT,
  city_id INTEGER,
  recent_search TEXT,
  urlByte BLOB
);
CREATE TABLE Member (
  patientId INTEGER PRIMARY KEY,
  fname TEXT,
  mname TEXT,
  lname TEXT,
  dateOfBirth TEXT,
  isBirthDateApproximate INTEGER,
  genderId INTEGER,
  bloodGroupId INTEGER,
  maritalStatusId INTEGER,
  suffixId INTEGER,
  prefixId INTEGER,
  personId INTEGER,
  homePhoneNo TEXT,
  cellPhoneNo TEXT,
  email TEXT,
  street TEXT,
  area TEXT,
  zipcodeId INTEGER,
  cityId INTEGER,
  stateId INTEGER,
  countryId INTEGER,
  relationshipId INTEGER,
  lastTimestamp TEXT,
  vendorUserId TEXT,
  imageBytes BLOB
);
CREATE TABLE Mlov (
  mlov_id INTEGER PRIMARY KEY,
  code TEXT,
  value TEXT,
  mlov_type_id INTEGER,
  isDeleted INTEGER
);
CREATE TABLE MlovType (
  mlov_type_id TEXT PRIMARY KEY,
  mlov_type TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Notification (
  notification_id INTEGER PRIMARY KEY,
  objectId TEXT,
  objectType TEXT,
  person_id TEXT
);
CREATE TABLE ObjectAttachment (
  objectAttachmentId INTEGER PRIMARY KEY,
  objectId INTEGER,
  objectTypeId TEXT,
  encounterId INTEGER,
  patientId INTEGER,
  attachmentCategoryId TEXT,
  fileName TEXT,
  fileExtension TEXT,
  filePath TEXT,
  fileLength INTEGER,
  fileSize INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Option (
  opt_id INTEGER PRIMARY KEY,
  option_name TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE OptionsType (
  option_type_id INTEGER PRIMARY KEY,
  code TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Patient (
  totalResults TEXT,
  patientId TEXT,
  personId TEXT PRIMARY KEY,
  genderId INTEGER,
  fname TEXT,
  mname TEXT,
  patientImageBytes TEXT,
  lname TEXT,
  homePhoneNo TEXT,
  cellPhoneNo TEXT,
  dateOfBirth TEXT,
  mrn TEXT,
  hasPhoto INTEGER,
  isDemo INTEGER,
  age INTEGER,
  email TEXT,
  isBirthDateApproximate TEXT,
  canEmail TEXT,
  canSMS TEXT
);
CREATE TABLE PatientAllergy (
  patientId INTEGER,
  patientAllergyId INTEGER PRIMARY KEY,
  allergyId TEXT,
  allergyName TEXT,
  genericName TEXT,
  allergyTypeId TEXT,
  reactionName TEXT,
  severityId TEXT,
  isActive INTEGER,
  isAccepted INTEGER,
  drugId TEXT,
  notes TEXT,
  isDeleted INTEGER,
  status TEXT,
  onsetDate TEXT,
  isFromSharing INTEGER,
  sharedBy TEXT,
  lastTimestamp TEXT
);
CREATE TABLE PatientAppointment (
  personId INTEGER,
  appoimentId INTEGER PRIMARY KEY,
  doctorId INTEGER,
  doctorName TEXT,
  locationId INTEGER,
  appointmentDate TEXT,
  chiefComplaint TEXT,
  accountName TEXT,
  isDeleted INTEGER,
  isCancelled INTEGER,
  clinicAddress TEXT,
  lastTimestamp TEXT,
  isReminderEnabled INTEGER,
  canDisplayReminder INTEGER,
  visitTypeId INTEGER,
  reasonForVisitId INTEGER
);
CREATE TABLE PatientDaySchedule (
  patientId INTEGER PRIMARY KEY,
  breakfast TEXT,
  lunch TEXT,
  snacks TEXT,
  dinner TEXT
);
CREATE TABLE PatientDocument (
  fileId INTEGER PRIMARY KEY,
  patientId INTEGER,
  fileName TEXT,
  fileTitle TEXT,
  fileType TEXT,
  fileExtension TEXT,
  filePath TEXT,
  comment TEXT,
  creationDate TEXT,
  isDeleted INTEGER,
  isFromSharing INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientImaging (
  patientId INTEGER,
  patientRadiologyId INTEGER PRIMARY KEY,
  patientRadiologyReportId TEXT,
  codeId TEXT,
  radiologyName TEXT,
  recommededBy TEXT,
  isDeleted INTEGER,
  onDate TEXT,
  radiologyStatusId INTEGER,
  lastTimeStamp TEXT,
  isFavorite INTEGER,
  scoreValue TEXT,
  title TEXT,
  comment TEXT,
  codeTypeId TEXT,
  code TEXT,
  canDisplayReminder INTEGER,
  isReminderEnabled INTEGER,
  userId TEXT,
  isFromSharing INTEGER,
  sharedBy TEXT
);
CREATE TABLE PatientImagingReport (
  patientRadiologyReportId INTEGER PRIMARY KEY,
  patientRadiologyId INTEGER,
  patientId INTEGER,
  fileName TEXT,
  fileExtension TEXT,
  filePath TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientImagingTextReport (
  patientRadiologyTextReportId INTEGER PRIMARY KEY,
  patientRadiologyId INTEGER,
  patientId INTEGER,
  reportText TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientLabtest (
  recommendedBy TEXT,
  isReminderEnabled INTEGER,
  notes TEXT,
  price TEXT,
  isDeleted INTEGER,
  patientId INTEGER,
  patientLabtestId INTEGER PRIMARY KEY,
  codeId TEXT,
  description TEXT,
  recommendedDate TEXT,
  isAbnormal INTEGER,
  labStatusId TEXT,
  lastTimestamp TEXT,
  orderGroupNumber TEXT,
  vendorCode TEXT,
  canDisplayReminder INTEGER,
  sharedBy TEXT,
  isFromSharing INTEGER
);
CREATE TABLE PatientLabtestReport (
  patientLabtestReportId INTEGER PRIMARY KEY,
  patientLabtestId INTEGER,
  codeId INTEGER,
  labReportName TEXT,
  fileName TEXT,
  fileExtension TEXT,
  filePath TEXT,
  fileLength INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT,
  patient_labtest_report_id INTEGER
);
CREATE TABLE PatientLabtestResult (
  patientLabtestResultId INTEGER PRIMARY KEY,
  testId TEXT,
  patientLabtestId INTEGER,
  isAbnormal INTEGER,
  observedValue TEXT,
  testName TEXT,
  observedValueType TEXT,
  onDate TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT,
  obsUnits TEXT
);
CREATE TABLE PatientMedication (
  patientMedicationId INTEGER PRIMARY KEY,
  strengthUnit TEXT,
  patientId INTEGER,
  drugId TEXT,
  remarkId TEXT,
  doseUnitId TEXT,
  frequencyId TEXT,
  durationId TEXT,
  doseId TEXT,
  dose TEXT,
  dosage TEXT,
  dosageId TEXT,
  startDate TEXT,
  isDeleted INTEGER,
  isSubstitute INTEGER,
  isMimsDrug INTEGER,
  brandName TEXT,
  form TEXT,
  notes TEXT,
  strength TEXT,
  frequency TEXT,
  isBanned INTEGER,
  statusId INTEGER,
  lastTimestamp TEXT,
  image BLOB,
  sharedBy TEXT,
  canDisplayReminder INTEGER,
  isFromSharing INTEGER,
  isReminderEnabled INTEGER,
  isTapered INTEGER
);
CREATE TABLE PatientMRN (
  patientId INTEGER,
  identifierValue TEXT PRIMARY KEY,
  assigningAuthority TEXT,
  lastTimestamp TEXT
);
CREATE TABLE PatientProblem (
  patientDiagnosisId INTEGER PRIMARY KEY,
  patientId INTEGER,
  codeId INTEGER,
  shortName TEXT,
  description TEXT,
  diagnosedOn TEXT,
  statusId INTEGER,
  status TEXT,
  isReportedByPatient INTEGER,
  isDeleted INTEGER,
  isFromSharing INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientTestPackage (
  patientTestPackageId INTEGER PRIMARY KEY,
  testPackageId INTEGER,
  patientId INTEGER,
  encounterId INTEGER,
  onDate TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientTestPackageReport (
  objectAttachmentId INTEGER PRIMARY KEY,
  objectId INTEGER,
  objectTypeId INTEGER,
  encounterId INTEGER,
  fileName TEXT,
  fileExtension TEXT,
  filePath TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT,
  attachmentCategoryId INTEGER
);
CREATE TABLE PatientVisitHistory (
  encounterId INTEGER PRIMARY KEY,
  encounterTypeId INTEGER,
  accountName TEXT,
  name TEXT,
  chiefComplaint TEXT,
  specialization TEXT,
  personId INTEGER,
  patientId INTEGER,
  isDeleted INTEGER,
  lastTimeStamp TEXT,
  onDate TEXT,
  dischargeDate TEXT,
  isFromSharing INTEGER,
  sharedBy TEXT,
  doctorId INTEGER,
  doctorName TEXT,
  accountId INTEGER,
  specializationId INTEGER
);
CREATE TABLE PatientVital (
  patientVitalId INTEGER PRIMARY KEY,
  patientId INTEGER,
  vitalId INTEGER,
  vitalCode TEXT,
  vitalType TEXT,
  vitalValue REAL,
  groupId INTEGER,
  comment TEXT,
  updatedDate TEXT,
  isAbnormal INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PatientWait (
  userId INTEGER,
  waitListId INTEGER PRIMARY KEY,
  fname TEXT,
  lname TEXT,
  genderId INTEGER,
  date TEXT,
  dateOfBirth TEXT,
  locationId INTEGER,
  locationName TEXT,
  doctorId INTEGER,
  homePhoneNo TEXT,
  waitListSeqNo INTEGER,
  patientId INTEGER,
  lastTimestamp TEXT,
  notes TEXT,
  isDeleted INTEGER,
  patientBalanceAmt TEXT,
  Mrn TEXT
);
CREATE TABLE PersonFeedback (
  personFeedbackId INTEGER PRIMARY KEY,
  personId INTEGER,
  locationId INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PHRVital (
  vital_id INTEGER PRIMARY KEY,
  vital_name TEXT,
  vital_code TEXT,
  vital_unit TEXT,
  description TEXT,
  mlov_id INTEGER,
  min_value INTEGER,
  max_value INTEGER,
  steps REAL,
  vital_type_id INTEGER,
  is_deleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE PHRVitalRange (
  vital_range_id INTEGER PRIMARY KEY,
  vital_id INTEGER,
  from_value REAL,
  to_value REAL
);
CREATE TABLE PushNotification (
  createdTime INTEGER PRIMARY KEY,
  notificationId INTEGER,
  action TEXT,
  actionValue TEXT,
  sharedBy TEXT,
  patientId INTEGER,
  patientName TEXT,
  sharedTime INTEGER,
  sharedLogId INTEGER
);
CREATE TABLE Questions (
  questions_id TEXT PRIMARY KEY,
  question TEXT,
  answer_mode_id INTEGER,
  answer_from_id INTEGER,
  hasExplaination TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE Recognition (
  recognitionId INTEGER PRIMARY KEY,
  recognitionName TEXT,
  accountId TEXT,
  recogntionTypeId INTEGER,
  recognitionDescription TEXT,
  image TEXT,
  lastTimestamp TEXT,
  isDeleted INTEGER,
  thumbnailImage TEXT,
  recognitionDate TEXT,
  status INTEGER,
  recognition_id INTEGER,
  recognition_type TEXT,
  imageByte BLOB
);
CREATE TABLE Reminder (
  reminderId INTEGER PRIMARY KEY,
  personId INTEGER,
  patientName TEXT,
  patientId INTEGER,
  dataAccessId INTEGER,
  message TEXT,
  startDate INTEGER,
  isSnooze INTEGER,
  endDate INTEGER,
  reminderType TEXT,
  repeatInterval TEXT,
  isDeleted INTEGER,
  isSecondaryReminder INTEGER,
  secondReminderOption TEXT,
  data_access_id INTEGER
);
CREATE TABLE ReminderTime (
  reminderTimeId INTEGER PRIMARY KEY,
  reminderId INTEGER,
  reminderTime INTEGER,
  alarmRequestId INTEGER,
  timingSlot TEXT,
  canShow INTEGER
);
CREATE TABLE SavedLocation (
  saved_location_id INTEGER PRIMARY KEY,
  userId INTEGER,
  isCurrentLocation INTEGER
);
CREATE TABLE service_feature (
  service_feature_id INTEGER PRIMARY KEY,
  service_id INTEGER,
  parent_service_feature_id INTEGER,
  isDeleted INTEGER
);
CREATE TABLE ServiceFeature (
  service_feature_id TEXT PRIMARY KEY,
  service_id TEXT,
  key_feature TEXT,
  media_content TEXT,
  isMediaContent INTEGER,
  last_timestamp TEXT,
  isDeleted INTEGER,
  parent_service_feature_id INTEGER,
  sequence_number INTEGER
);
CREATE TABLE ServiceImage (
  service_image_id TEXT PRIMARY KEY,
  service_id TEXT,
  foreground_image TEXT,
  background_image TEXT,
  url TEXT,
  last_timestamp TEXT,
  isDeleted INTEGER,
  background_blob BLOB
);
CREATE TABLE ServiceType (
  service_type_id INTEGER PRIMARY KEY,
  service_type_name TEXT,
  description TEXT,
  background_image TEXT,
  foreground_image TEXT,
  url TEXT,
  isStdService INTEGER,
  last_timestamp TEXT,
  isDeleted INTEGER
);
CREATE TABLE SocialDetail (
  mhxQuesResponseId INTEGER PRIMARY KEY,
  patientId INTEGER,
  templateCategoryOptionId INTEGER,
  parentTemplateCategoryOptionId INTEGER,
  selOptionTypeCode TEXT,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE TableInfo (
  updated_table_id TEXT PRIMARY KEY,
  table_name TEXT,
  is_deleted TEXT,
  update_count INTEGER,
  last_timestamp TEXT
);
CREATE TABLE TemplateCategoryOption (
  template_category_option_id INTEGER PRIMARY KEY,
  parent_option_id TEXT,
  child_option_id INTEGER,
  child_option_type INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE ToolTip (
  id INTEGER PRIMARY KEY,
  screenName TEXT,
  childViewTag TEXT,
  tooltipText TEXT,
  sequenceNo INTEGER,
  isViewed INTEGER
);
CREATE TABLE UserLocation (
  user_location_id INTEGER PRIMARY KEY,
  user_id INTEGER,
  location_id INTEGER,
  isDeleted INTEGER
);
CREATE TABLE VisitHistory (
  encounterId INTEGER PRIMARY KEY,
  patientId INTEGER,
  encounterTypeId INTEGER,
  chiefComplaint TEXT,
  doctorId INTEGER,
  doctorName TEXT,
  accountId INTEGER,
  accountName TEXT,
  lastTimestamp TEXT,
  isDeleted INTEGER
);
CREATE TABLE VitalGroup (
  vital_group_id INTEGER PRIMARY KEY,
  group_id INTEGER,
  vital_id INTEGER,
  picker INTEGER,
  sequence_no INTEGER,
  isDeleted INTEGER,
  lastTimestamp TEXT
);
CREATE TABLE XtrOfflineRequestHandler (
  requestId INTEGER PRIMARY KEY,
  methodType INTEGER,
  className TEXT,
  urlPart BLOB,
  bodyParameters BLOB
);

INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (1, 'Steps to Import Health Data', 'Go to Import Health Data tab. Enter patient MRN (Hospital ID) and send a request to access health records of the selected Greenfield location. After authentication, health data i.e. (Labs, Radiology, OPD & IPD record) will be available in application under My Family section.', 'SFM', 0, 1);
INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (2, 'Steps to View Hospital Bill', 'Select a patient who has imported health data and select MRN number for which IPD bills are yet to be paid. Total Amount, Amount paid & Outstanding Amount of the bill will be displayed.', 'PR', 0, 1);
INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (3, 'MRN Not Found', '
If MRN is linked through Import Health data but MRN is not displayed in the above list, Send us an Email.', 'PR', 0, 1);
INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (4, 'Steps to Import Health Data', '
Enter MRN (Hospital ID) and send a request to access health records of the selected Greenfield location. After authentication, health data i.e. (Labs, Radiology, OPD & IPD record) will be available in application under My Family section.', 'GPHR', 0, 1);
INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (5, 'Patient Authentication process', '
We will send an SMS to patient on registered mobile number to ensure secured access.
For "??" , OTP will be generated. On entering correct OTP, health data will be downloaded in the application.
For a family member, permission request SMS will be sent. If family member grants the permission with revert to SMS as "GREENFIELD ALLOW", health data will be downloaded in the application.', 'GPHR', 0, 1);
INSERT INTO HelpSystem (id, question, answer, screenCode, isViewed, isPlaceBottom) VALUES (6, 'Availability of Records', '
Records will be available in 24hrs or less. Once authentication is complete, we will immediately start uploading your medical records in background. We will notify you once medical records are uploaded.', 'GPHR', 0, 1);
