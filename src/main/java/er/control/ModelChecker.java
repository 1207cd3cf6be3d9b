/*
 * Checks a diagram model for errors, sorts them by kind, and shows them in the error summary
 * window and in the main frame's status bar. One shared instance holds the autoCorrect flag; while
 * it is on, each autoCheck call runs the check, and otherwise the check runs only while the
 * summary window is visible. History calls autoCheck after recording or replaying a state, and
 * Marker calls show when the focus changes.
 */
package er.control;

import com.zfqjava.swing.JStatusBar;

import er.Project;
import er.model.AttributeEdgeModel;
import er.model.AttributeModel;
import er.model.DiagramModel;
import er.model.EntityModel;
import er.model.GeneralizationEdgeModel;
import er.model.GeneralizationSpotModel;
import er.model.RelationshipEdgeModel;
import er.model.RelationshipModel;
import er.model.SpecializationEdgeModel;
import er.model.errors.ModelError;
import er.view.ErrorSummaryFrame;
import er.view.MainFrame;

import java.util.Arrays;
import java.util.Comparator;

public class ModelChecker
{
	/**
	 * Orders errors by error type first and by model kind second, ascending. Error types rank
	 * faulty structure 1, missed connection 2 and not useful 3; models rank entity 1 up to
	 * specialization edge 8; any other type or model ranks 0 and sorts first.
	 */
	private class ErrorComparator implements Comparator<ModelError>
	{
		public int compare(ModelError error_1, ModelError error_2)
		{
			try
			{
				int failure_1, failure_2, model_1, model_2;
				failure_1 = model_1 = 0;
				failure_2 = model_2 = 0;
				
				switch(error_1.getErrorType())
				{
				case ModelError.ERROR_TYPE_NOT_USEFULL:
					failure_1 = 3;
					break;
					
				case ModelError.ERROR_TYPE_MISSED_CONNECTION:
					failure_1 = 2;
					break;
					
				case ModelError.ERROR_TYPE_FAULTY_STRUCTURE:
					failure_1 = 1;
					break;
				}
				
				switch(error_2.getErrorType())
				{
				case ModelError.ERROR_TYPE_NOT_USEFULL:
					failure_2 = 3;
					break;
					
				case ModelError.ERROR_TYPE_MISSED_CONNECTION:
					failure_2 = 2;
					break;
					
				case ModelError.ERROR_TYPE_FAULTY_STRUCTURE:
					failure_2 = 1;
					break;
				}
				
				// The checks run in sequence, so a model matching several types gets the rank of
				// the last one matched.
				if(error_1.getModel() instanceof EntityModel)
					model_1 = 1;
				if(error_1.getModel() instanceof RelationshipModel)
					model_1 = 2;
				if(error_1.getModel() instanceof AttributeModel)
					model_1 = 3;
				if(error_1.getModel() instanceof GeneralizationSpotModel)
					model_1 = 4;
				if(error_1.getModel() instanceof RelationshipEdgeModel)
					model_1 = 5;
				if(error_1.getModel() instanceof AttributeEdgeModel)
					model_1 = 6;
				if(error_1.getModel() instanceof GeneralizationEdgeModel)
					model_1 = 7;
				if(error_1.getModel() instanceof SpecializationEdgeModel)
					model_1 = 8;
				
				if(error_2.getModel() instanceof EntityModel)
					model_2 = 1;
				if(error_2.getModel() instanceof RelationshipModel)
					model_2 = 2;
				if(error_2.getModel() instanceof AttributeModel)
					model_2 = 3;
				if(error_2.getModel() instanceof GeneralizationSpotModel)
					model_2 = 4;
				if(error_2.getModel() instanceof RelationshipEdgeModel)
					model_2 = 5;
				if(error_2.getModel() instanceof AttributeEdgeModel)
					model_2 = 6;
				if(error_2.getModel() instanceof GeneralizationEdgeModel)
					model_2 = 7;
				if(error_2.getModel() instanceof SpecializationEdgeModel)
					model_2 = 8;
				
				// The type goes into the high bits so it outweighs the model rank. Example: a
				// missed connection on an attribute gives (2<<16)|3 = 131075 and a faulty
				// structure on a specialization edge gives 65544, so the latter sorts first. Both
				// values stay below 2^18, so the subtraction cannot overflow.
				int value_1 = (failure_1 << 16) | (model_1 << 0);
				int value_2 = (failure_2 << 16) | (model_2 << 0);
				
				return value_1 - value_2;
			}
			catch(Exception exc)
			{
				// Any exception makes the two errors compare as equal.
				exc.printStackTrace();
			}
			return 0;
		}
	}
	
	private static ModelChecker instance = new ModelChecker();
	
	private ModelChecker()
	{
	}
	
	public static ModelChecker getInstance()
	{
		return instance;
	}
	
	private ErrorComparator errorComparator = new ErrorComparator();
	
	private boolean autoCorrect = false;
	
	public boolean isAutoCorrect()
	{
		return autoCorrect;
	}
	
	public void setAutoCorrect(boolean autoCorrect)
	{
		Project project = Project.getCurrentProject();
		// Only a change of the flag has an effect; switching it on checks the current project at
		// once, and either switch redraws that project's diagram.
		if(!this.autoCorrect && autoCorrect)
		{
			this.autoCorrect = true;
			if(project != null)
			{
				this.autoCheck(project.getModel());
				project.getDiagram().draw();
			}
		}
		else if(this.autoCorrect && !autoCorrect)
		{
			this.autoCorrect = false;
			if(project != null)
			{
				project.getDiagram().draw();
			}
		}
	}
	
	public void autoCheck(DiagramModel model)
	{
		ModelError[] errors = null;
		// When autoCorrect is off and the summary window is hidden, no check runs and errors stays
		// null.
		if(autoCorrect)
			errors = check(model);
		if(ErrorSummaryFrame.getInstance().isVisible())
		{
			if(!autoCorrect)
				errors = check(model);
			ErrorSummaryFrame.getInstance().setErrors(errors);
		}
	}
	
	public ModelError[] check(DiagramModel model)
	{
		ModelError[] errors = model.check().toArray(new ModelError[0]);
		// Arrays.sort on objects is stable, so errors of equal rank keep the order model.check
		// gave them.
		Arrays.sort(errors, errorComparator);
		return errors;
	}
	
	public void show(ModelError error)
	{
		String message;
		if(error != null)
			message = error.toString();
		else
			message = "";
		
		// An empty message clears the status bar; nothing is shown when the frame has no status
		// bar.
		JStatusBar statusBar = MainFrame.getInstance().getStatusBar();
		if(statusBar != null)
			statusBar.setText(message);
	}
}
