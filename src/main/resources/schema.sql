-- Lanvodex schema: the same tables serve the central and the local database.

CREATE TABLE config_security_protocol (
    config_sec_pr_id SERIAL PRIMARY KEY,
    zkp_protocol BOOLEAN,
    signatures_protocol BOOLEAN,
    timestamps_protocol BOOLEAN,
    key_length INTEGER,
    threshold INTEGER,
    pki_central_voters BOOLEAN,
    pki_locals_voters BOOLEAN,
    vpn_central_locals BOOLEAN
);

CREATE TABLE config_elections (
    config_el_id SERIAL PRIMARY KEY,
    starting_date DATE,
    stopping_date DATE,
    starting_time TIME,
    stopping_time TIME,
    file_el_catalog VARCHAR(255),
    one_vote BOOLEAN,
    many_votes BOOLEAN
);

CREATE TABLE config_ballots (
    ballot_id INTEGER PRIMARY KEY,
    ballot_description VARCHAR(255),
    candidate_num INTEGER,
    is_white BOOLEAN,
    is_invalid BOOLEAN,
    vote_area VARCHAR(255)
);

CREATE TABLE config_candidates (
    candidate_id SERIAL PRIMARY KEY,
    ballot_id INTEGER,
    candidate_description VARCHAR(255),
    candidate_m INTEGER
);

CREATE TABLE parameters (
    parameter_p NUMERIC,
    parameter_g NUMERIC,
    public_key NUMERIC
);

CREATE TABLE keyholders (
    kh_id SERIAL PRIMARY KEY,
    kh_name VARCHAR(255),
    description VARCHAR(255)
);

CREATE TABLE keyholders_keys (
    keyholder_id INTEGER,
    public_key NUMERIC,
    private_key NUMERIC
);

CREATE TABLE encrypted_votes (
    vote_id SERIAL PRIMARY KEY,
    voter_id INTEGER,
    ident_num VARCHAR(255),
    int_z NUMERIC,
    int_c NUMERIC,
    timestamp TIMESTAMP
);

CREATE TABLE tallier (
    ballot_id INTEGER,
    candidate_id INTEGER,
    enc_res_z NUMERIC,
    enc_res_c NUMERIC,
    candidate_votes INTEGER
);

CREATE TABLE verify_tallier (
    ballot_id INTEGER,
    candidate_id INTEGER,
    enc_res_z NUMERIC,
    enc_res_c NUMERIC,
    candidate_votes INTEGER
);

CREATE TABLE ea_definition (
    ea_id SERIAL PRIMARY KEY,
    computer_name VARCHAR(255),
    machine_ip VARCHAR(255),
    url VARCHAR(255),
    vote_area VARCHAR(255),
    is_central BOOLEAN,
    is_local BOOLEAN,
    description VARCHAR(255)
);

CREATE TABLE election_catalog (
    ident_number VARCHAR(255),
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    father_name VARCHAR(255),
    country VARCHAR(255),
    city VARCHAR(255),
    email_address VARCHAR(255),
    voter_area VARCHAR(255)
);

CREATE TABLE pki_interfaces (
    ea_id INTEGER,
    ra_url VARCHAR(255)
);
