-- Table filled by the console once every 10 minutes, one row per valid CCM value and minute.
CREATE TABLE IF NOT EXISTS uecsdata (
	greenhouse text,
	time bigint,
	name text,
	type text,
	room integer,
	region integer,
	"order" integer,
	priority integer,
	value double precision
);
