/*
 * Shows one job and runs the actions on it against ECService. onCreate copies the job from the
 * intent, fills the edit fields, draws the job with show() and starts LoadTask. LoadTask marks the
 * job read, fetches whether the user may still change it and its equipment, task file, checklist,
 * signature and media, then redraws, may auto-acknowledge and loads runners. Tasks built on
 * JobUpdateTask set updated in the background and, on success, change the local job, set change
 * and redraw. show() decides which buttons are visible from the job's status and the loaded state,
 * so every successful action ends by calling it.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.BaseActivity;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.QRCodeParserFactory;
import com.zenbero.android.mconnectv3.common.McEnums.JobStatus;
import com.zenbero.android.mconnectv3.common.SessionContext;
import com.zenbero.android.mconnectv3.common.ui.FailInspectionDialog;
import com.zenbero.android.mconnectv3.common.ui.HomeTopBar;
import com.zenbero.android.mconnectv3.common.ui.ImagePagerLayout;
import com.zenbero.android.mconnectv3.common.ui.McBackgroundAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.McProgressAsyncTask;
import com.zenbero.android.mconnectv3.common.ui.RecordPlayLayout;
import com.zenbero.android.mconnectv3.common.ui.SignatureView;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.engineering.adapter.ConditionAdapter;
import com.zenbero.android.mconnectv3.engineering.adapter.RunnerAdapter;
import com.zenbero.android.mconnectv3.manager.model.EquipmentModel;
import com.zenbero.android.mconnectv3.manager.model.JobModel;
import com.zenbero.android.mconnectv3.manager.model.MediaLibraryConfig;
import com.zenbero.android.mconnectv3.manager.model.MessageWrapper;
import com.zenbero.android.mconnectv3.manager.model.PostUpdateEngineeringJobDetailsRequestJobDetails;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetEquipmentResponse;
import com.zenbero.android.mconnectv3.ws.econnect.ECService;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringChecklistDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.EngineeringRunnersDetails;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringChecklistResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetEngineeringRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetFreeRunnersResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.GetUpdateJobStatusResponse;
import com.zenbero.android.mconnectv3.ws.econnect.model.commonservice.PMCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Detail of one job, opened from the job lists (JobSummaryActivity, GuestHistoryActivity) and from job
 * notifications (extra "JobModel"). It shows the job with its equipment, task file, checklist, media and
 * e-signature, and carries the actions on it: acknowledge, accept, remarks, details, checklist, re-assign,
 * inspection and close. Back returns RESULT_OK with the job as it now is ("job") and whether it changed
 * ("change").
 */
public class JobDetailActivity extends BaseActivity implements FailInspectionDialog.Listener {

	/** Preventive-maintenance jobs: the engineering service type the PM condition and the IsPMJob flags are for. */
	public static final int SERVICETYPE_PM = 2;
	/** Media of jobs are kept under JobType 2 (1 is messages). */
	private static final int MEDIA_JOB_TYPE = 2;

	/**
	 * The job from the intent; the tasks change it in place after the server accepts an action,
	 * and it is returned on back.
	 */
	private JobModel job;
	/**
	 * Set once any action succeeds; returned to the caller as "change".
	 */
	private boolean change = false;
	/**
	 * Taken from the KEY_AUTO_ACK_JOB extra, false when absent; LoadTask reads it.
	 */
	private boolean autoAck;
	/**
	 * False until LoadTask gets the server's answer; it gates the ack button, the edit panel and
	 * runner loading. AcceptTask sets it directly.
	 */
	private boolean updateable = false;
	private TextView detailTv;
	private EditText remarkEt, actionTakenEt, manHoursEt, costEt, deadlineEt, signatureNameEt;
	private Spinner conditionSp, runnerSp;
	private LinearLayout checklistLl;
	/**
	 * PM conditions taken from saved JSON; filled only for PM jobs.
	 */
	private List<PMCondition> conditions = new ArrayList<PMCondition>();
	/**
	 * Filled by LoadTask; entry i matches child i of checklistLl.
	 */
	private List<EngineeringChecklistDetails> checklist = new ArrayList<EngineeringChecklistDetails>();
	/**
	 * Replaced by RunnerListLoader whenever a non-empty list arrives.
	 */
	private List<EngineeringRunnersDetails> runners = new ArrayList<EngineeringRunnersDetails>();
	private SignatureView signaturePad;
	/**
	 * Request code of the picture capture handled in onActivityResult.
	 */
	private static final int RQ_PICTURE = 1;
	/** The close-job QR scan the server's settings require before a job of some kinds closes. */
	private static final int RQ_CLOSE_QR = 2;
	/** The picture closeJobs2 sends for a job that requires one, taken with ImageCaptureActivity and tagged. */
	private File pictureFile;

	/**
	 * Puts the job under "JobModel", the key onCreate reads.
	 */
	public static Intent createIntent(Activity activity, JobModel job) {
		Intent intent = new Intent(activity, JobDetailActivity.class);
		intent.putExtra("JobModel", job);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail);
		job = (JobModel) getIntent().getSerializableExtra("JobModel");
		autoAck = getIntent().getBooleanExtra(McConstants.KEY_AUTO_ACK_JOB, false);

		((HomeTopBar) findViewById(R.id.top_bar)).getTitleTv().setText(R.string.job_detail);
		detailTv = (TextView) findViewById(R.id.tv_job_detail);
		remarkEt = (EditText) findViewById(R.id.et_remark);
		actionTakenEt = (EditText) findViewById(R.id.et_action_taken);
		manHoursEt = (EditText) findViewById(R.id.et_man_hours);
		costEt = (EditText) findViewById(R.id.et_cost);
		deadlineEt = (EditText) findViewById(R.id.et_deadline);
		signatureNameEt = (EditText) findViewById(R.id.et_signature_name);
		conditionSp = (Spinner) findViewById(R.id.sp_condition);
		runnerSp = (Spinner) findViewById(R.id.sp_runner);
		checklistLl = (LinearLayout) findViewById(R.id.ll_checklist);
		signaturePad = (SignatureView) findViewById(R.id.signature_pad);

		remarkEt.setText(job.getRemarks());
		actionTakenEt.setText(job.getActionTaken());
		manHoursEt.setText(job.getManHours());
		costEt.setText(job.getCost());
		// Uses the same pattern UpdateDetailsTask parses back, so a deadline left untouched goes
		// back unchanged.
		deadlineEt.setText(DateTimeHelper.formatDateToStr(job.getDeadline(), "yyyy-MM-dd HH:mm", ""));
		// Only PM jobs show the condition spinner; if no saved list parses, the spinner is empty.
		if (isPMJob()) {
			List<PMCondition> saved = new Gson().fromJson(PrefsUtil.getConditionList(this),
					new TypeToken<List<PMCondition>>() {}.getType());
			if (saved != null) {
				conditions.addAll(saved);
			}
			conditionSp.setAdapter(new ConditionAdapter(conditions, this));
			conditionSp.setVisibility(View.VISIBLE);
		}
		// Wires the buttons, draws with updateable still false so the edit controls stay hidden,
		// then loads the rest in the background.
		wireActions();
		show();
		new LoadTask(this).exec();
	}

	private boolean isEngineeringJob() {
		// binarySearch needs SERVICETYPE_ENGINEERING sorted ascending; a non-negative index means
		// the service type is in it.
		return Arrays.binarySearch(JobSummaryActivity.SERVICETYPE_ENGINEERING, job.getServiceTypeID()) >= 0;
	}

	private boolean isPMJob() {
		return job.getServiceTypeID() == SERVICETYPE_PM;
	}

	private EngineeringRunnersDetails me() {
		SessionContext s = SessionContext.getInstance();
		// The logged-in user as a runner, used as the new assignee on accept and as the old one on
		// re-assign.
		return new EngineeringRunnersDetails(s.getFcsUserId(), s.getName(), s.getUserDepartment());
	}

	/** Writes the job's fields and shows the actions its state allows. */
	private void show() {
		StringBuilder sb = new StringBuilder();
		// For example, job 123 that is pending and acknowledged gives the job-number label, then
		// "123", then the pending and ack strings in brackets.
		line(sb, R.string.jobno, job.getJobNum() + " (" + getString(job.getStatus().getResourceId()) + ", "
				+ getString(Boolean.TRUE.equals(job.getIsAcked()) ? R.string.ack : R.string.not_ack) + ")");
		line(sb, R.string.room_num, job.getRoomNum());
		line(sb, R.string.input_guestName, job.getGuestName());
		line(sb, R.string.service_item, job.getServiceItemName() + " * " + job.getQuantity());
		line(sb, R.string.title_equipment, job.getEquipmentName());
		line(sb, R.string.date, job.getDate() == null ? "" : McUtils.formatShortDateTime(job.getDate()));
		line(sb, R.string.deadline, job.getDeadline() == null ? "" : McUtils.formatShortDateTime(job.getDeadline()));
		line(sb, R.string.priority, job.getPriorityName());
		line(sb, R.string.assigned_by, job.getRequestorName());
		line(sb, R.string.assigned_to, job.getAssignTo());
		line(sb, R.string.requestor, job.getReportedBy());
		line(sb, R.string.remarks, job.getRemarks());
		line(sb, R.string.action_taken, job.getActionTaken());
		line(sb, R.string.pm_condition, job.getConditionName());
		// The completion time follows the closer's name after a space, when there is one.
		line(sb, R.string.closed_by, job.getClosedByName()
				+ (job.getCompletedTime() == null ? "" : " " + McUtils.formatShortDateTime(job.getCompletedTime())));
		line(sb, R.string.signed_by, job.geteSignatureBy());
		// Added without a label and without a trailing newline.
		if (job.getIsInspected() == 1) {
			sb.append(getString(R.string.inspected));
		}
		// trim drops the final newline.
		detailTv.setText(sb.toString().trim());

		JobStatus st = job.getStatus();
		// In progress here means not completed, not cancelled and not yet accepted (OPEN); only
		// such jobs show the edit panel.
		boolean open = st != JobStatus.COMPLETED && st != JobStatus.CANCELLED && st != JobStatus.OPEN;
		// Acknowledge needs a changeable job that is pending and not already acknowledged.
		visible(R.id.btn_ack, updateable && st == JobStatus.PENDING && !Boolean.TRUE.equals(job.getIsAcked()));
		// Accept depends only on the status: any OPEN job offers it.
		visible(R.id.btn_accept, st == JobStatus.OPEN);
		visible(R.id.ll_edit, updateable && open);
		// Hidden until LoadTask has filled the checklist.
		visible(R.id.btn_checklist, !checklist.isEmpty());
		visible(R.id.btn_picture, job.getRequiredPicture() == 1);
		visible(R.id.signature_pad, job.getRequiredESignature() == 1);
		visible(R.id.et_signature_name, job.getRequiredESignature() == 1);
		// Re-assign needs the preference set to 1 and a loaded runner list.
		boolean reassign = PrefsUtil.getReAssignRunner(this) == 1 && !runners.isEmpty();
		visible(R.id.sp_runner, reassign);
		visible(R.id.btn_reassign, reassign);
		// Inspection is offered to supervisors and managers for completed or delayed engineering
		// or inter-department jobs that are not inspected yet.
		boolean inspect = (st == JobStatus.COMPLETED || st == JobStatus.DELAYED) && job.getIsInspected() != 1
				&& (isEngineeringJob() || job.getServiceTypeID() == JobSummaryActivity.SERVICETYPE_INTER_DEPT)
				&& SessionContext.getInstance().isSupervisorOrManager();
		visible(R.id.btn_insp_pass, inspect);
		visible(R.id.btn_insp_fail, inspect);
	}

	private void line(StringBuilder sb, int label, String value) {
		// Null or empty values produce no line at all.
		if (!McUtils.isNullOrEmpty(value)) {
			sb.append(getString(label)).append(": ").append(value).append('\n');
		}
	}

	private void visible(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void wireActions() {
		findViewById(R.id.btn_ack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AckTask(JobDetailActivity.this).exec();
			}
		});
		findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AcceptTask(JobDetailActivity.this).exec();
			}
		});
		findViewById(R.id.btn_remark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remark is read at the time of the tap.
				new RemarkTask(JobDetailActivity.this, remarkEt.getText().toString()).exec();
			}
		});
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateDetailsTask(JobDetailActivity.this).exec();
			}
		});
		findViewById(R.id.btn_checklist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies each answer from the EditText at the same index, which depends on
				// LoadTask having added one EditText per item, in order, to checklistLl.
				for (int i = 0; i < checklist.size(); i++) {
					checklist.get(i).setInputAnswer(((EditText) checklistLl.getChildAt(i)).getText().toString());
				}
				new ChecklistTask(JobDetailActivity.this).exec();
			}
		});
		findViewById(R.id.btn_reassign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the runner currently selected in the spinner.
				new ReassignTask(JobDetailActivity.this, (EngineeringRunnersDetails) runnerSp.getSelectedItem()).exec();
			}
		});
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ImageTagActivity leaves the picture it was given on an open MessageWrapper, and clears it unless used
				MessageWrapper.getInstance();
				// The result is picked up in onActivityResult under RQ_PICTURE.
				startActivityForResult(new Intent(JobDetailActivity.this, ImageCaptureActivity.class), RQ_PICTURE);
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false: no close-job QR scan has been done yet.
				close(false);
			}
		});
		findViewById(R.id.btn_insp_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InspectionPassTask(JobDetailActivity.this).exec();
			}
		});
		findViewById(R.id.btn_insp_fail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fail inspection first loads runners, and the loader opens the dialog once they
				// arrive.
				new RunnerListLoader(JobDetailActivity.this, true).exec();
			}
		});
	}

	/**
	 * Closes the job: with closeJobs2 when it requires a picture or an e-signature (which must then be there),
	 * else with closeEngineeringJobs for an engineering job and closeJobs for the others. When the server's
	 * settings ask a QR scan to close the job's kind (guest 6, non-guest 8, inter-department 7, PM), the
	 * job's location code is scanned first (scanned: it was).
	 */
	private void close(boolean scanned) {
		// Trimmed, so a name of only spaces counts as missing.
		final String signer = signatureNameEt.getText().toString().trim();
		// Either requirement sends the close through closeJobs2.
		final boolean required = job.getRequiredPicture() == 1 || job.getRequiredESignature() == 1;
		// A job that needs a picture cannot close until one has come back from capture.
		if (job.getRequiredPicture() == 1 && pictureFile == null) {
			toast(R.string.picture_required);
			return;
		}
		// The e-signature needs both a typed name and a signed pad.
		if (job.getRequiredESignature() == 1 && (signer.isEmpty() || !signaturePad.isSigned())) {
			toast(R.string.signature_required);
			return;
		}
		int type = job.getServiceTypeID();
		// Picks the preference by service type: 6 reads the guest setting, 8 the non-guest
		// setting, inter-department the inter setting, PM the PM setting, and any other type gives
		// 0, which means no scan. A setting of 1 demands the scan.
		if (!scanned && 1 == (type == 6 ? PrefsUtil.getmConnectQrCloseGuestJob(this) : type == 8
				? PrefsUtil.getmConnectQrCloseNonguestJob(this) : type == JobSummaryActivity.SERVICETYPE_INTER_DEPT
				? PrefsUtil.getmConnectQrCloseInterJob(this) : isPMJob() ? PrefsUtil.getmConnectQrClosePmJob(this) : 0)) {
			// Stops here; onActivityResult calls close(true) after a matching scan.
			startActivityForResult(new Intent(this, MCNQRScanActivity.class)
					.putExtra("type", QRCodeParserFactory.CLOSE_JOB_REQUEST), RQ_CLOSE_QR);
			return;
		}
		// The pad is saved into the cache directory before the task starts, whether or not a
		// signature is required.
		final File signatureFile = signaturePad.save(getCacheDir());
		new CloseTask(this, required, signer, signatureFile).exec();
	}

	/** The fail-inspection dialog's choice: re-assigns the job to the runner by the new deadline. */
	@Override
	public void confirm(Bundle choice) {
		// "runnerBundle" and "date" are the keys the fail-inspection dialog returns.
		final Bundle runner = choice.getBundle("runnerBundle");
		final Date deadline = (Date) choice.getSerializable("date");
		new ReassignFailedInspectionTask(this, runner, deadline).exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code. It keeps the captured image if there is one, then destroys the
		// wrapper so the next capture starts from a fresh one.
		if (requestCode == RQ_PICTURE && MessageWrapper.isAvailable()) {
			if (MessageWrapper.getInstance().getCapturedImage() != null) {
				pictureFile = MessageWrapper.getInstance().getCapturedImage();
			}
			MessageWrapper.destroyInstance();
		}
		if (requestCode == RQ_CLOSE_QR && resultCode == RESULT_OK && data != null) {
			QRCodeParserFactory.CloseJobQRCodeParser parser = new QRCodeParserFactory.CloseJobQRCodeParser();
			// An unreadable or wrongly formatted scan gives null and is treated as a mismatch.
			String code = parser.isCorrectFormat(this, data.getStringExtra("result")) ? parser.getStandardResult() : null;
			// Strips a leading "closejob|" and an optional "LOC" before comparing: for example, a
			// scanned "closejob|LOC1203" matches location code "1203".
			if (code != null && code.replaceFirst("^closejob\\|(LOC)?", "").equals(job.getLocationCode())) {
				close(true);
			} else {
				// A wrong location or an unreadable scan leaves the job open.
				toast(R.string.close_job_qr_other_location);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK; "change" tells the caller whether anything happened, and
		// "job" carries the current state.
		Intent data = new Intent();
		data.putExtra("job", job);
		data.putExtra("change", change);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Runs one action on the job: doInBackground sets whether the server took it (updated). On success the job
	 * takes the change (onUpdated) and is shown again, else the failure is told.
	 */
	private abstract class JobUpdateTask extends McProgressAsyncTask {
		/**
		 * A Boolean, so a call that returned no answer (null) counts as a failure, like false.
		 */
		protected Boolean updated;

		JobUpdateTask(Context context) {
			super(context);
		}

		/** Applies the action to the job once the server took it. */
		protected void onUpdated() {
		}

		@Override
		public void onPostExecute() {
			if (updated == null || !updated) {
				toast(R.string.update_fail);
				return;
			}
			// The job is changed before show(), so the redraw reflects the new state.
			onUpdated();
			change = true;
			toast(R.string.update_successfully);
			show();
		}
	}

	/** Acknowledges the job. */
	private class AckTask extends JobUpdateTask {

		AckTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// Engineering jobs are acknowledged through updateEngineeringJob with "Ack" and the PM
			// flag; other jobs go through ackJob.
			updated = isEngineeringJob()
					? ECService.getInstance().updateEngineeringJob(getCurrentContext(), job.getJobId(), "Ack", isPMJob())
					: ECService.getInstance().ackJob(getCurrentContext(), "" + job.getJobId());
		}

		@Override
		protected void onUpdated() {
			job.setIsAcked(true);
		}
	}

	/** Accepts the open job for the user, who then has it pending and acknowledged. */
	private class AcceptTask extends JobUpdateTask {

		AcceptTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			EngineeringRunnersDetails me = me();
			// The user's id, name and department go to the server as the new assignee.
			updated = ECService.getInstance().updateAcceptJob(getCurrentContext(), "" + job.getJobId(),
					"" + me.getRunnerUserID(), me.getRunnerUserFullName(), me.getRunnerDepartment());
		}

		@Override
		protected void onUpdated() {
			job.setStatus(JobStatus.PENDING);
			job.setIsAcked(true);
			job.setAssignTo(me().getRunnerUserFullName());
			// The user now owns the job, so the edit controls appear without reloading.
			updateable = true;
		}
	}

	/** Sends the remarks as typed. */
	private class RemarkTask extends JobUpdateTask {
		private final String remark;

		RemarkTask(Context context, String remark) {
			super(context);
			this.remark = remark;
		}

		@Override
		public void doInBackground() {
			// The engineering or general remark call is chosen by service type.
			updated = isEngineeringJob()
					? ECService.getInstance().updateEngineeringJobRemark(getCurrentContext(), job.getJobId(), remark)
					: ECService.getInstance().updateJobRemark(getCurrentContext(), job.getJobId(), remark);
		}

		@Override
		protected void onUpdated() {
			job.setRemarks(remark);
		}
	}

	/** Sends the action taken, man-hours, cost, PM condition and deadline as typed when it is made. */
	private class UpdateDetailsTask extends JobUpdateTask {
		/**
		 * Field initializers run when the task is created on tap, so the text is read on the UI
		 * thread before the background work starts.
		 */
		private final String actionTaken = actionTakenEt.getText().toString(), manHours = manHoursEt.getText().toString(),
				cost = costEt.getText().toString();
		/**
		 * Text that does not parse gives null, and onUpdated then keeps the old deadline.
		 */
		private final Date deadline = DateTimeHelper.parseDateStr(deadlineEt.getText().toString(), "yyyy-MM-dd HH:mm", null);
		private final List<PostUpdateEngineeringJobDetailsRequestJobDetails> details;
		private final String conditionName;

		UpdateDetailsTask(Context context) {
			super(context);
			// Only PM jobs send a condition; the others send an empty condition id.
			PMCondition condition = isPMJob() ? (PMCondition) conditionSp.getSelectedItem() : null;
			// A one-item list holding this job's number and its equipment id.
			details = Collections.singletonList(
					new PostUpdateEngineeringJobDetailsRequestJobDetails(job.getJobNum(), actionTaken, job.getEquipmentId(),
							condition == null ? "" : "" + condition.getConditionID(), manHours, cost, deadline));
			// Without a selected condition, the job keeps the condition name it had.
			conditionName = condition == null ? job.getConditionName() : condition.getConditionName();
		}

		@Override
		public void doInBackground() {
			// The engineering or general details call is chosen by service type.
			updated = isEngineeringJob() ? ECService.getInstance().postUpdateEngineeringJobDetails(getCurrentContext(), details)
					: ECService.getInstance().PostUpdateJobDetails(getCurrentContext(), details);
		}

		@Override
		protected void onUpdated() {
			job.setActionTaken(actionTaken);
			job.setManHours(manHours);
			job.setCost(cost);
			job.setConditionName(conditionName);
			if (deadline != null) {
				job.setDeadline(deadline);
			}
		}
	}

	/** Sends the checklist's answers. */
	private class ChecklistTask extends JobUpdateTask {

		ChecklistTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// Sends the answers copied from the fields at the time of the tap.
			updated = ECService.getInstance().updateChecklist(getCurrentContext(), checklist, "" + job.getJobId());
		}
	}

	/** Re-assigns the job from the user to the runner picked, who has it not acknowledged. */
	private class ReassignTask extends JobUpdateTask {
		private final EngineeringRunnersDetails to;

		ReassignTask(Context context, EngineeringRunnersDetails to) {
			super(context);
			this.to = to;
		}

		@Override
		public void doInBackground() {
			// Passes the user as the current runner and the PM flag as 1 or 0.
			updated = ECService.getInstance().updateReAssignRunner(getCurrentContext(), "" + job.getJobId(), me(), to,
					isPMJob() ? 1 : 0);
		}

		@Override
		protected void onUpdated() {
			job.setAssignTo(to.getRunnerUserFullName());
			// The new runner has not acknowledged the job yet.
			job.setIsAcked(false);
		}
	}

	/** Passes the job's inspection. */
	private class InspectionPassTask extends JobUpdateTask {

		InspectionPassTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			// "1" marks a pass; this call takes no context.
			updated = ECService.getInstance().updateInspectedJob("" + job.getJobId(), "1", "" + job.getServiceTypeID());
		}

		@Override
		protected void onUpdated() {
			job.setIsInspected(1);
		}
	}

	/** Fails the job's inspection: it goes back pending to the runner (runnerBundle) by the new deadline. */
	private class ReassignFailedInspectionTask extends JobUpdateTask {
		private final Bundle runner;
		private final Date deadline;

		ReassignFailedInspectionTask(Context context, Bundle runner, Date deadline) {
			super(context);
			this.runner = runner;
			this.deadline = deadline;
		}

		@Override
		public void doInBackground() {
			// Reads the runnerID, runnerName and runnerDepartment keys from the dialog's bundle.
			updated = ECService.getInstance().updateReAssignFailedInspectionJob("" + job.getJobId(),
					"" + job.getServiceTypeID(), job.getServiceItemCode(), job.getLocationCode(),
					"" + SessionContext.getInstance().getFcsUserId(), "" + runner.getLong("runnerID"),
					runner.getString("runnerName"), runner.getString("runnerDepartment"), deadline);
		}

		@Override
		protected void onUpdated() {
			job.setStatus(JobStatus.PENDING);
			job.setIsInspected(0);
			job.setIsAcked(false);
			job.setAssignTo(runner.getString("runnerName"));
			job.setDeadline(deadline);
			// The job is reopened, so it no longer has a completion time.
			job.setCompletedTime(null);
		}
	}

	/** Closes the job as close() decided (required: with closeJobs2); the job is then completed by the user. */
	private class CloseTask extends McProgressAsyncTask {
		private final boolean required;
		private final String signer;
		private final File signatureFile;
		/**
		 * The close time the server returns; null means the close failed.
		 */
		private Date closed;

		CloseTask(Context context, boolean required, String signer, File signatureFile) {
			super(context);
			this.required = required;
			this.signer = signer;
			this.signatureFile = signatureFile;
		}

		@Override
		public void doInBackground() {
			ECService ec = ECService.getInstance();
			// Chooses among the three close calls as close() decided.
			if (required) {
				closed = ec.closeJobs2(getCurrentContext(), job.getJobId(), job.getJobNum(), signer, pictureFile,
						signatureFile, isPMJob());
			} else if (isEngineeringJob()) {
				closed = ec.closeEngineeringJobs(getCurrentContext(), job.getJobId());
			} else {
				// Sends the remarks held on the job, not the field's text.
				closed = ec.closeJobs(getCurrentContext(), job.getJobId(), job.getJobNum(), job.getRemarks(), null, null);
			}
		}

		@Override
		public void onPostExecute() {
			if (closed == null) {
				toast(R.string.update_fail);
				return;
			}
			job.setStatus(JobStatus.COMPLETED);
			job.setCompletedTime(closed);
			job.setClosedByName(SessionContext.getInstance().getName());
			// Empty when no e-signature was required.
			job.seteSignatureBy(signer);
			change = true;
			toast(R.string.completion_alert);
			show();
		}
	}

	/**
	 * Loads what the screen shows beside the job: whether the user may still change it (getUpdateJobStatus), its
	 * equipment, task file and checklist (engineering jobs), its e-signature and media; marks it read.
	 */
	private class LoadTask extends McBackgroundAsyncTask {
		private GetUpdateJobStatusResponse status;
		private GetEquipmentResponse equipment;
		private String taskFile;
		private GetEngineeringChecklistResponse checklistResponse;
		private ECService.GetESignatureRespond signature;
		private ECService.MediaWrapper media;

		LoadTask(Context context) {
			super(context);
		}

		@Override
		public void doInBackground() {
			ECService ec = ECService.getInstance();
			Context c = getCurrentContext();
			String id = "" + job.getJobId();
			// Marks the job's notification read (1) before anything else is fetched.
			ec.postUpdateNotificationStatus(c, job.getJobNum(), 1, job.getStatus().getStatusId());
			status = ec.getUpdateJobStatus(c, job.getJobNum());
			if (isEngineeringJob()) {
				taskFile = ec.GetEngineeringTaskFile(c, id);
				checklistResponse = ec.GetEngineeringChecklist(c, id);
				// Equipment details are fetched only when the job has an equipment id.
				if (!McUtils.isNullOrEmpty(job.getEquipmentId())) {
					equipment = ec.getEquipmentDetail(c, id, isPMJob());
				}
			}
			if (!McUtils.isNullOrEmpty(job.geteSignatureBy())) {
				// The signature is fetched only when the job names a signer.
				signature = ec.getSignatureContent(c, id, isPMJob() ? 1 : 0);
			}
			media = ec.getMediaLibraryContent(c, id, MEDIA_JOB_TYPE);
			// The media library configuration is needed only for jobs that require a picture.
			if (job.getRequiredPicture() == 1) {
				// the image tags ImageTagActivity offers for the picture
				MediaLibraryConfig.config = ec.getMediaLibraryConfig(c);
			}
		}

		@Override
		public void onPostExecute() {
			// The job can be changed only when the call succeeded (return code 0) and the first
			// entry has updateable set to 1.
			updateable = status != null && status.getReturnCode() == 0 && !status.getList().isEmpty()
					&& status.getList().get(0).getUpdateable() == 1;
			if (equipment != null && equipment.getEquipmentModel() != null) {
				EquipmentModel e = equipment.getEquipmentModel();
				TextView tv = (TextView) findViewById(R.id.tv_equipment);
				tv.setText(getString(R.string.title_equipment) + ": " + e.getEquipmentName() + " (" + e.getEquipmentNumber()
						+ "), " + e.getLocation() + ", " + e.getEquipmentStatus());
				tv.setVisibility(View.VISIBLE);
			}
			if (!McUtils.isNullOrEmpty(taskFile)) {
				TextView tv = (TextView) findViewById(R.id.tv_task_file);
				tv.setText(getString(R.string.task_file) + ": " + taskFile);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The task file text is opened as a URI with ACTION_VIEW.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(taskFile)));
					}
				});
				tv.setVisibility(View.VISIBLE);
			}
			if (checklistResponse != null) {
				// LoadTask runs once per screen, so the checklist and its fields are filled once.
				checklist.addAll(checklistResponse.getList());
				for (EngineeringChecklistDetails d : checklist) {
					EditText et = new EditText(JobDetailActivity.this);
					et.setHint(d.getDescription());
					et.setText(d.getInputAnswer());
					checklistLl.addView(et);
				}
			}
			if (signature != null && signature.eSignatureImage != null) {
				ImageView iv = (ImageView) findViewById(R.id.iv_signature);
				iv.setImageBitmap(BitmapFactory.decodeFile(signature.eSignatureImage.getPath()));
				iv.setVisibility(View.VISIBLE);
			}
			if (media != null) {
				if (!media.imageList.isEmpty()) {
					((ImagePagerLayout) findViewById(R.id.image_pager)).setImageFiles(getSupportFragmentManager(),
							media.getImages());
				}
				((RecordPlayLayout) findViewById(R.id.job_voice)).setRecordFile(media.voice);
			}
			// Redraws now that updateable, the checklist and the other loaded state are known.
			show();
			if (updateable) {
				// Auto-acknowledges only a pending, unacknowledged job that the user may change.
				if (autoAck && job.getStatus() == JobStatus.PENDING && !Boolean.TRUE.equals(job.getIsAcked())) {
					new AckTask(JobDetailActivity.this).exec();
				}
				// Runners for the re-assign spinner are loaded only for a changeable job.
				new RunnerListLoader(JobDetailActivity.this, false).exec();
			}
		}
	}

	/**
	 * Loads the runners the job may go to: the engineering department's for an engineering job, else the free
	 * runners of its service item. For the fail-inspection dialog (forFailedInspection) it then opens the dialog,
	 * else it fills the re-assign spinner.
	 */
	public class RunnerListLoader extends McBackgroundAsyncTask {
		private final boolean forFailedInspection;
		private List<EngineeringRunnersDetails> list;

		public RunnerListLoader(Context context, boolean forFailedInspection) {
			super(context);
			this.forFailedInspection = forFailedInspection;
		}

		@Override
		public void doInBackground() {
			// Engineering jobs list the runners of the engineering department saved in
			// preferences; other jobs list the free runners for the service item and location.
			if (isEngineeringJob()) {
				GetEngineeringRunnersResponse r = ECService.getInstance().GetEngineeringRunners(getCurrentContext(),
						"" + PrefsUtil.getEnDeptId(getCurrentContext()), "" + job.getJobId());
				list = r == null ? null : r.getList();
			} else {
				GetFreeRunnersResponse r = ECService.getInstance().getFreeRunners(getCurrentContext(),
						job.getServiceItemCode(), job.getLocationCode());
				list = r == null ? null : r.getList();
			}
		}

		@Override
		public void onPostExecute() {
			if (list == null || list.isEmpty()) {
				toast(R.string.no_free_runner);
				return;
			}
			// Kept for show(), which offers re-assign while this list is non-empty.
			runners = list;
			if (forFailedInspection) {
				new FailInspectionDialog().showDialog(JobDetailActivity.this,
						job.getDeadline() == null ? new Date() : job.getDeadline(), runners, runners, job.getAssignTo(), true);
			} else {
				runnerSp.setAdapter(new RunnerAdapter(runners, JobDetailActivity.this, true));
				// Redraws so the re-assign controls appear.
				show();
			}
		}
	}

	@Override
	public boolean isHomeActivity() {
		return false;
	}

	@Override
	public boolean isLoginActivity() {
		return true;
	}
}
