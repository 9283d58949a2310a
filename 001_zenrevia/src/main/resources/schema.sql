CREATE TABLE IF NOT EXISTS task_job (
    id VARCHAR(36) PRIMARY KEY,
    sys_org_code VARCHAR(64),
    delete_flag INT DEFAULT 0,
    pause_after_failure INT,
    sub_task VARCHAR(255),
    email VARCHAR(255),
    person_in_charge VARCHAR(64),
    description VARCHAR(255),
    params VARCHAR,
    method_name VARCHAR(128),
    job_name VARCHAR(128),
    is_pause INT,
    cron_expression VARCHAR(128),
    bean_name VARCHAR(128),
    create_by VARCHAR(64),
    create_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP DEFAULT ON NULL,
    update_by VARCHAR(64),
    update_time TIMESTAMP,
    task_type INT,
    task_exec_type INT,
    trigger_last_time BIGINT,
    trigger_next_time BIGINT,
    trigger_count INT,
    trigger_used_count INT
);

CREATE TABLE IF NOT EXISTS task_log (
    id VARCHAR(36) PRIMARY KEY,
    task_id VARCHAR(36),
    job_name VARCHAR(128),
    bean_name VARCHAR(128),
    method_name VARCHAR(128),
    params VARCHAR,
    status INT,
    error_msg VARCHAR,
    cost_time BIGINT,
    create_time TIMESTAMP
);

CREATE TABLE IF NOT EXISTS monitor_config (
    id VARCHAR(36) PRIMARY KEY,
    path VARCHAR(255),
    method VARCHAR(16),
    monitor_flag BOOLEAN DEFAULT TRUE,
    system_name VARCHAR(128),
    module_name VARCHAR(128),
    name VARCHAR(128)
);
